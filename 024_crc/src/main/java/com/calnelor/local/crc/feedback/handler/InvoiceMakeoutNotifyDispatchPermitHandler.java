package com.calnelor.local.crc.feedback.handler;

/**
 *  调票处理是否启动消息处理器
 */
public interface InvoiceMakeoutNotifyDispatchPermitHandler extends XDispatchPermitHandler {
}
