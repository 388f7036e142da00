package com.calnelor.apollo.logger.mlogger.msgbus;

/**
 * @description: 异常钉钉通知事件
 */
public class DDErrorEvent extends BaseEvent {
}
