/*
 * Carries a notification payload: plain error text, which ErrorMailListener sends by mail, and a
 * MarkdownMessage, which DDErrorListener sends to DingTalk.
 */
package com.calnelor.apollo.logger.mlogger.msgbus;

import com.calnelor.apollo.logger.mlogger.dding.MarkdownMessage;

/**
 * @description: 异常消息抽象
 */
public abstract class BaseEvent {

    private String errMsg;
    private MarkdownMessage msg;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public MarkdownMessage getMsg() {
        return msg;
    }

    public void setMsg(MarkdownMessage msg) {
        this.msg = msg;
    }
}
