package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.base.util.XResult;

import org.springframework.messaging.MessageHeaders;

/**
 * 消息处理前消息处理器
 *
 * @param <T> 消息类型
 */
@FunctionalInterface
public interface XDispatchBeforeHandler<T> {

    /**
     * 消息处理前消息处理器
     *
     * @param result  Xresult
     * @param body    消息内容
     * @param headers 消息头
     * @return 处理结果
     */
    Object execute(XResult result, T body, MessageHeaders headers);
}
