package com.calnelor.janus.framework.event;

import com.calnelor.apollo.msg.SealedMessage;

public class SealedMessageEvent {

    private final SealedMessage sealedMessage;

    public SealedMessageEvent(SealedMessage sealedMessage) {
        this.sealedMessage = sealedMessage;
    }

    public String getRequestName() {
        return sealedMessage.getHeader().getRequestName();
    }

    public SealedMessage getSealedMessage() {
        return sealedMessage;
    }
}
