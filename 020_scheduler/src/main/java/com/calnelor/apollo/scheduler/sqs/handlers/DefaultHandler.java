/*
 * Fallback event handler that only writes the parsed message attributes and the message body to
 * the info log.
 */
package com.calnelor.apollo.scheduler.sqs.handlers;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认sqs消息事件处理类
 */
public class DefaultHandler implements IHandler{
    private static final Logger log = LoggerFactory.getLogger(DefaultHandler.class);

    @Override
    public void doHandle(Map<String, String> others, String txt) {
        log.info("消息发送状态 属性：{} ，内容：{}", others, txt);
    }
}
