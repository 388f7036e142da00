package com.calnelor.apollo.logger.mlogger.msgbus;

/**
 * @description: 异常邮件发送
 */
public class ErrorMailEvent extends BaseEvent {
}
