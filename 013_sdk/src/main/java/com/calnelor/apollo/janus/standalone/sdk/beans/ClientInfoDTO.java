package com.calnelor.apollo.janus.standalone.sdk.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * HttpConfig.getClientInfo() 的内容
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientInfoDTO {

    private String clientId;
}
