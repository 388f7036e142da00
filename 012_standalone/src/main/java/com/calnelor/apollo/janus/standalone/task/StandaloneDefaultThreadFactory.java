package com.calnelor.apollo.janus.standalone.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程名为 {poolName}-{序号} 的线程工厂
 */
public class StandaloneDefaultThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String poolName;

    public StandaloneDefaultThreadFactory(String poolName) {
        this.poolName = poolName;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, poolName + "-" + threadNumber.getAndIncrement());
    }
}
