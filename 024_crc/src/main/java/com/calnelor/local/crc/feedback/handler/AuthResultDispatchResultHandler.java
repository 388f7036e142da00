package com.calnelor.local.crc.feedback.handler;

/**
 * 认证结果处理结果消息处理器
 */
public interface AuthResultDispatchResultHandler extends XDispatchResultHandler {
}
