package com.calnelor.local.crc.feedback.handler;

/**
 * 预制发票处理是否启动消息处理器
 */
public interface PrefabricatedInvoiceDispatchPermitHandler extends XDispatchPermitHandler {

}
