package com.calnelor.local.crc.feedback.handler;

/**
 * 纸票验真结果消息处理器
 */
public interface VerifyResultDispatchResultHandler extends XDispatchResultHandler {
}
