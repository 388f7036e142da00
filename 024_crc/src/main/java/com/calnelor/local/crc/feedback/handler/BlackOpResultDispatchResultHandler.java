package com.calnelor.local.crc.feedback.handler;

/**
 * 失控发票处理结果消息处理器
 */
public interface BlackOpResultDispatchResultHandler extends XDispatchResultHandler {
}
