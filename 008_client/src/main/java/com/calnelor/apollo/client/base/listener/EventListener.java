package com.calnelor.apollo.client.base.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监听：事件超类
 */
public abstract class EventListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 监听状态  默认监听中
     */
    protected volatile boolean listening = true;

    /**
     * 调试输出状态  默认关闭 debug
     */
    private static Boolean debugEnabled = false;

    /**调试头部*/
    public static final String debugTitle = "【调试】";

    /**
     * 监听终止
     */
    public final void stop(){
        // Because this method is final, the event-taking stop methods in subclasses are overloads
        // and must reach it through super.stop().
        listening = false;
    }

    /**
     * 获取监听状态
     * @return 是否监听中
     */
    public boolean isListening(){
        // The flag is volatile, so a stop made on another thread is seen here.
        return listening;
    }
}
