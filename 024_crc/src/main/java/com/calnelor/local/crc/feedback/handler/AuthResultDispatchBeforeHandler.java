package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.InvoiceAuthResult;

/**
 * 认证结果处理前处理器消息处理器
 */
public interface AuthResultDispatchBeforeHandler extends XDispatchBeforeHandler<InvoiceAuthResult> {
}
