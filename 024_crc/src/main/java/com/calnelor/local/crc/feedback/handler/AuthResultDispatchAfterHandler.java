package com.calnelor.local.crc.feedback.handler;

/**
 * 认证结果处理结束回调消息处理器
 */
public interface AuthResultDispatchAfterHandler extends XDispatchAfterHandler {
}
