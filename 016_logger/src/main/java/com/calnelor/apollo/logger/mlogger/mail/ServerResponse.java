package com.calnelor.apollo.logger.mlogger.mail;

/**
 * 邮件服务器的响应（调用方只判断是否为空）
 */
public class ServerResponse {
}
