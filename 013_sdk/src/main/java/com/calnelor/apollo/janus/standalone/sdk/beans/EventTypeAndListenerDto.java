package com.calnelor.apollo.janus.standalone.sdk.beans;

import lombok.Data;

/**
 * 事件类型与监听器（类短名）的对应关系
 */
@Data
public class EventTypeAndListenerDto {

    private String eventType;
    private String hanlderName;
    /**
     * 只接收这些发送方的消息，空为全部
     */
    private String sendUserIds;
}
