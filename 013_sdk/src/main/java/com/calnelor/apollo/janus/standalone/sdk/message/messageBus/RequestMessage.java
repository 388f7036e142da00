package com.calnelor.apollo.janus.standalone.sdk.message.messageBus;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 发布到消息总线的消息
 */
@Data
public class RequestMessage {

    private String businessNo;
    private long sentTime;
    private Map<String, String> properties = new HashMap<>();
    private String content;
}
