package com.calnelor.apollo.janus.standalone.sdk.message.messageBus;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 从消息总线拉取到的消息
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMessage {

    private Long id;
    private String pubAppKey;
    private String pubCode;
    private Map<String, String> properties = new HashMap<>();
    private String content;
    /**
     * 回执句柄，MessageAck 的 JSON
     */
    private String receiptHandle;
    private String thirdPartyId;
    private Integer consumeTimes;
    private Long receivedTime;
}
