package com.calnelor.local.crc.feedback.handler;

/**
 * 失控发票处理结束回调消息处理器
 */
public interface BlackOpResultDispatchAfterHandler extends XDispatchAfterHandler {
}
