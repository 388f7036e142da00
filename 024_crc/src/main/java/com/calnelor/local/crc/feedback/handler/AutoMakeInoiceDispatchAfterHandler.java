package com.calnelor.local.crc.feedback.handler;

/**
 * 消息生成结束回调消息处理器
 */
public interface AutoMakeInoiceDispatchAfterHandler extends XDispatchAfterHandler {
}
