package com.calnelor.local.crc.feedback.handler;

/**
 * 消息生成是否启动消息处理器
 */
public interface AutoMakeInoiceDispatchPermitHandler extends XDispatchPermitHandler {
}
