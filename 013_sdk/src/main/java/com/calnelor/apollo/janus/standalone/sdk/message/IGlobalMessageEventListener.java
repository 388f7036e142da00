package com.calnelor.apollo.janus.standalone.sdk.message;

import java.util.Map;

/**
 * AbsGlobalMessageEventWithResultListener implements this and always returns true from onMessage.
 */
public interface IGlobalMessageEventListener {

    /**
     * 消息监听
     * messageBody 消息内容
     * source 消息来源，见 MessageSourceEnum 枚举类
     */
    public boolean onMessage(String messageId,Map headers, String messageBody, String source);
}
