package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.SalesAutoMakeInoiceError;

/**
 * 消息生成处理前消息处理器
 */
public interface AutoMakeInoiceDispatchBeforeHandler extends XDispatchBeforeHandler<SalesAutoMakeInoiceError> {
}
