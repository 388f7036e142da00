package com.calnelor.janus.framework.event;

/**
 * 集成平台下发消息的监听器，配合 {@link SealedMessageEventListener} 使用
 */
public interface ISealedMessageEventListener {

    AckTuple<Boolean, String> onEvent(SealedMessageEvent sealedMessageEvent);
}
