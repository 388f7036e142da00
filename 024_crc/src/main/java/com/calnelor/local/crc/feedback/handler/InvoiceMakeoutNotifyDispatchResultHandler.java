package com.calnelor.local.crc.feedback.handler;

/**
 *  调票处理结果消息处理器
 */
public interface InvoiceMakeoutNotifyDispatchResultHandler extends XDispatchResultHandler {
}
