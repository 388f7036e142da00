package com.calnelor.local.crc.feedback.event;

import com.calnelor.local.base.util.XResult;

import org.springframework.messaging.MessageHeaders;

/**
 * 异步消息监听器接口
 * </p>
 *
 */
public interface FeedbackMessageEventListener {

    /**
     * 接收消息
     *
     * @param headers headers
     * @param message message
     * @return XResult
     */
    XResult onMessage(MessageHeaders headers, String message);
}
