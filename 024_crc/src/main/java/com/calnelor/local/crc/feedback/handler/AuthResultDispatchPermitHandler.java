package com.calnelor.local.crc.feedback.handler;

/**
 * 认证结果处理是否启动消息处理器
 */
public interface AuthResultDispatchPermitHandler extends XDispatchPermitHandler {
}
