package com.calnelor.local.crc.feedback.handler;

/**
 * 纸票验真是否启动消息处理器
 */
public interface VerifyResultDispatchPermitHandler extends XDispatchPermitHandler {
}
