package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.base.util.XResult;

import org.springframework.messaging.MessageHeaders;

/**
 * 回执处理结束回调消息处理器
 */
@FunctionalInterface
public interface XDispatchAfterHandler {

    /**
     * 消息处理结束回调
     *
     * @param result  Xresult
     * @param body    消息内容
     * @param headers 消息头
     * @return Xresult
     */
    XResult execute(XResult result, Object body, MessageHeaders headers);
}
