package com.calnelor.apollo.pool.thread;

/**
 * 提交到 ApolloThreadPool 的任务，子类实现 call()，循环中以 isDead() 判断是否退出
 */
public abstract class ApolloThread implements ApolloThreadInterface {

    private volatile String threadName;

    volatile boolean dead = false;

    @Override
    public abstract Object call() throws Exception;

    @Override
    public String getThreadName() {
        return threadName;
    }

    @Override
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public void stop() {
        dead = true;
    }

    @Override
    public void recycle() {
        dead = false;
    }

    @Override
    public boolean isDead() {
        return dead;
    }
}
