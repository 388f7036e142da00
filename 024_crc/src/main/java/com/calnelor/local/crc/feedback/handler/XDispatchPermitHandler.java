/*
 * Single-method callback that turns an XResult into a boolean decision.
 */
package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.base.util.XResult;

/**
 * 消息消费启停消息处理器
 */
@FunctionalInterface
public interface XDispatchPermitHandler {

    boolean execute(XResult result);
}
