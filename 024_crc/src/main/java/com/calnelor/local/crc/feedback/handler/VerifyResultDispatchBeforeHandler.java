package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;

/**
 * 纸票验真前处理器消息处理器
 */
public interface VerifyResultDispatchBeforeHandler extends XDispatchBeforeHandler<InvoiceVerifyResult> {
}
