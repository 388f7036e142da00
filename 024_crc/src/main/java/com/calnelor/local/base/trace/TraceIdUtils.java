package com.calnelor.local.base.trace;

import java.util.UUID;

import org.slf4j.MDC;

public class TraceIdUtils {

    public static final String TRACE_ID = "traceId";

    /**
     * 当前线程的 traceId, 没有则生成一个
     */
    public static String getTraceIdOrNew() {
        String traceId = MDC.get(TRACE_ID);
        return traceId == null ? newTraceId() : traceId;
    }

    /**
     * 设置新的 traceId, 返回原来的(可为 null)
     */
    public static String begin() {
        String previous = MDC.get(TRACE_ID);
        MDC.put(TRACE_ID, newTraceId());
        return previous;
    }

    /**
     * 恢复 begin 之前的 traceId
     */
    public static void end(String previous) {
        if (previous == null) {
            MDC.remove(TRACE_ID);
        } else {
            MDC.put(TRACE_ID, previous);
        }
    }

    private static String newTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
