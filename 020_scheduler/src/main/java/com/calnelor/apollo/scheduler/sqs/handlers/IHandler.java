package com.calnelor.apollo.scheduler.sqs.handlers;

import java.util.Map;

/**
 * sqs消息事件处理接口
 */
public interface IHandler {


    /**
     * 消息处理接口
     * @param others 消息携带消息内容
     * @param txt  消息内容
     */
    void doHandle(Map<String, String> others, String txt);
}
