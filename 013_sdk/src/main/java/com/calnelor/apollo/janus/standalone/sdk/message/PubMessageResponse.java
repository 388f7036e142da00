package com.calnelor.apollo.janus.standalone.sdk.message;

import lombok.Data;

/**
 * 消息发送结果
 */
@Data
public class PubMessageResponse {

    private Boolean success;
    private String message;
    /**
     * 消息总线返回的消息 id
     */
    private Long messageId;
}
