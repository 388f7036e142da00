package com.calnelor.local.crc.feedback.handler;

/**
 * 失控发票处理是否启动消息处理器
 */
public interface BlackOpResultDispatchPermitHandler extends XDispatchPermitHandler {
}
