package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.PrefabricatedInvoice;

/**
 * 预制发票处理前处理器消息处理器
 */
public interface PrefabricatedInvoiceDispatchBeforeHandler extends XDispatchBeforeHandler<PrefabricatedInvoice> {

}
