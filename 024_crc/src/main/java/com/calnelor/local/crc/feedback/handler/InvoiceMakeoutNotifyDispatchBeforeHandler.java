package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.SalesInvoiceMakeoutNotifyResult;

/**
 *  调票处理前处理器消息处理器
 */
public interface InvoiceMakeoutNotifyDispatchBeforeHandler extends XDispatchBeforeHandler<SalesInvoiceMakeoutNotifyResult> {
}
