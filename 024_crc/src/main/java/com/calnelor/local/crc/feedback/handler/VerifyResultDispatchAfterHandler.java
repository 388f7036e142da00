package com.calnelor.local.crc.feedback.handler;

/**
 * 纸票验真结束回调消息处理器
 */
public interface VerifyResultDispatchAfterHandler extends XDispatchAfterHandler {
}
