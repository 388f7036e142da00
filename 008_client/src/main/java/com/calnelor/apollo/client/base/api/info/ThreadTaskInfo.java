package com.calnelor.apollo.client.base.api.info;

import java.io.Serializable;
import java.util.concurrent.Future;

/**
 * 线程任务信息
 */
public class ThreadTaskInfo implements Serializable {

    private Runnable command;

    private Future future;

    /**
     * Set once, in the constructor, to wall-clock milliseconds. It has no setter, so it always
     * records when this command and future pair was created.
     */
    private Long createdTime;

    public ThreadTaskInfo(Runnable command, Future future) {
        this.command = command;
        this.future = future;
        this.createdTime = System.currentTimeMillis();
    }

    public Runnable getCommand() {
        return command;
    }

    public void setCommand(Runnable command) {
        this.command = command;
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public Long getCreatedTime() {
        return createdTime;
    }
}
