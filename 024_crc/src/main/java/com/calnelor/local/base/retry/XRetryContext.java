package com.calnelor.local.base.retry;

/**
 * 当前线程的重试上下文, get() 为正在执行的 XRetryTask(不在重试中时 counter 为 0)
 */
public class XRetryContext {

    private static final ThreadLocal<XRetryContext> CURRENT = ThreadLocal.withInitial(XRetryContext::new);

    private Object task = new XRetryTask();

    public static XRetryContext current() {
        return CURRENT.get();
    }

    public Object get() {
        return task;
    }

    Object set(Object task) {
        Object previous = this.task;
        this.task = task;
        return previous;
    }
}
