package com.calnelor.local.crc.feedback.handler;

/**
 *  调票处理结束回调消息处理器
 */
public interface InvoiceMakeoutNotifyDispatchAfterHandler extends XDispatchAfterHandler {
}
