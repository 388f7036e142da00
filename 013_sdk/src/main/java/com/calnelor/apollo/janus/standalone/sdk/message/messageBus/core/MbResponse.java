package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 消息总线响应
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MbResponse {

    private Boolean success;
    private String error;
}
