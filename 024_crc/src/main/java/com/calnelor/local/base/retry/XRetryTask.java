package com.calnelor.local.base.retry;

import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 一次 @XRetry 调用及其重试; counter 为已重试次数(首次调用为 0)
 */
public class XRetryTask {

    private final String key;

    private final ProceedingJoinPoint joinPoint;

    private final long deadline;

    private final String traceId;

    private final AtomicInteger counter = new AtomicInteger();

    /**
     * 不在重试中的调用
     */
    XRetryTask() {
        this(null, null, Long.MAX_VALUE, null);
    }

    XRetryTask(String key, ProceedingJoinPoint joinPoint, long deadline, String traceId) {
        this.key = key;
        this.joinPoint = joinPoint;
        this.deadline = deadline;
        this.traceId = traceId;
    }

    public AtomicInteger getCounter() {
        return counter;
    }

    String getKey() {
        return key;
    }

    ProceedingJoinPoint getJoinPoint() {
        return joinPoint;
    }

    long getDeadline() {
        return deadline;
    }

    String getTraceId() {
        return traceId;
    }
}
