package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.XforceBlackOpResult;

/**
 * 失控发票处理前处理器消息处理器
 */
public interface BlackOpResultDispatchBeforeHandler extends XDispatchBeforeHandler<XforceBlackOpResult> {
}
