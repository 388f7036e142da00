package com.calnelor.janus.framework.cmd;

import com.calnelor.apollo.msg.SealedMessage;

/**
 * 集成平台下发指令的处理器，配合 {@link JanusCmdAnnotation} 使用
 */
public interface IJanusCmdHandler {

    void doHandler(SealedMessage sealedMessage);

    String getSourceType();
}
