package com.calnelor.local.crc.feedback.handler;

/**
 * 预制发票处理结果消息处理器
 */
public interface PrefabricatedInvoiceDispatchResultHandler extends XDispatchResultHandler {

}
