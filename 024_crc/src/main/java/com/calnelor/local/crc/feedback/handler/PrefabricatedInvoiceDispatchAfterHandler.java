package com.calnelor.local.crc.feedback.handler;

/**
 * 预制发票处理结束回调消息处理器
 */
public interface PrefabricatedInvoiceDispatchAfterHandler extends XDispatchAfterHandler {
}
