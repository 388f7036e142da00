/*
 * Static registry that maps an event type to its handler; listeners look up a handler for each
 * message and get the shared default handler when the type is null or unregistered.
 */
package com.calnelor.apollo.scheduler.sqs.handlers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息处理Handlers
 */

public class Handlers<T extends IHandler> {

    private static final Map<String, IHandler> handlerMap = new ConcurrentHashMap<>();

    private static IHandler defaultHandler = new DefaultHandler();

    /**
     * 获取处理Handler类 
     * @param eventType 当前消息事件类型
     * @return 已注册的处理类，未注册时返回默认处理类
     */
    public static IHandler getHandler(String eventType) {
        // This check is needed because a ConcurrentHashMap lookup throws on a null key instead of
        // returning the default.
        if (eventType == null) {
            return defaultHandler;
        }
        return handlerMap.getOrDefault(eventType, defaultHandler);
    }


    /**
     * 注册sqs事件处理类
     * @param eventType 消息事件类型
     * @param iHandler 对应的处理类
     */
    public static void registerHandler(String eventType,IHandler iHandler) {
        handlerMap.put(eventType,iHandler);
    }

}
