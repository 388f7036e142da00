package com.calnelor.local.crc.feedback.handler;

/**
 * 消息生成结果处理器
 */
public interface AutoMakeInoiceDispatchResultHandler extends XDispatchResultHandler {
}
