package com.calnelor.apollo.pool.thread;

import java.util.concurrent.Callable;

/**
 * 线程池任务
 */
public interface ApolloThreadInterface extends Callable<Object> {

    String getThreadName();

    void setThreadName(String threadName);

    /**
     * 停止：置为 dead，任务循环据此退出
     */
    void stop();

    /**
     * 回收（复活）：清除 dead 标记，子类可在此重启
     */
    void recycle();

    boolean isDead();
}
