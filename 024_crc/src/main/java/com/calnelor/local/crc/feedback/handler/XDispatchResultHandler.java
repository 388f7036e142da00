/*
 * Single-method callback that takes an XResult, message body and headers, and returns an XResult.
 */
package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.base.util.XResult;

import org.springframework.messaging.MessageHeaders;

/**
 * 消息结果处理器
 */
@FunctionalInterface
public interface XDispatchResultHandler {

    XResult execute(XResult result, Object body, MessageHeaders headers);
}
