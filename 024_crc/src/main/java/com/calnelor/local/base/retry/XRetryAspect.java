package com.calnelor.local.base.retry;

import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.base.trace.TraceIdUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order(100)
public class XRetryAspect implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(XRetryAspect.class);

    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new CustomizableThreadFactory("x-retry-"));

    /**
     * 等待重试的任务, 按 key
     */
    private final Map<String, XRetryTask> pending = new ConcurrentHashMap<>();

    @Around("@annotation(xRetry)")
    public Object around(ProceedingJoinPoint pjp, XRetry xRetry) throws Throwable {
        String key = String.valueOf(new XSpELContext(pjp).getValue(xRetry.key(), String.class));
        long deadline = System.currentTimeMillis() + xRetry.timeUnit().toMillis(xRetry.expiration());
        return attempt(new XRetryTask(key, pjp, deadline, TraceIdUtils.getTraceIdOrNew()), xRetry);
    }

    private Object attempt(XRetryTask task, XRetry xRetry) throws Throwable {
        XRetryContext context = XRetryContext.current();
        Object previous = context.set(task);
        try {
            Object result = task.getJoinPoint().proceed();
            pending.remove(task.getKey(), task);
            return result;
        } catch (Throwable e) {
            if (!isRetriable(e, xRetry)) {
                pending.remove(task.getKey(), task);
                throw e;
            }
            long delay = xRetry.timeUnit().toMillis(xRetry.fixedRate());
            if (System.currentTimeMillis() + delay > task.getDeadline()) {
                pending.remove(task.getKey(), task);
                throw new XRetryException(String.format("XRetry[%s] expired after %d retries",
                        task.getKey(), task.getCounter().get()), e);
            }
            XRetryTask other = pending.putIfAbsent(task.getKey(), task);
            if (other != null && other != task) {
                throw new XRetryException(String.format("XRetry[%s] already pending", task.getKey()), e);
            }
            scheduler.schedule(() -> retry(task, xRetry), delay, TimeUnit.MILLISECONDS);
            throw new XRetryException(String.format("XRetry[%s] retry %d scheduled in %d %s", task.getKey(),
                    task.getCounter().get() + 1, xRetry.fixedRate(), xRetry.timeUnit()), e);
        } finally {
            context.set(previous);
        }
    }

    private void retry(XRetryTask task, XRetry xRetry) {
        MDC.put(TraceIdUtils.TRACE_ID, task.getTraceId());
        task.getCounter().incrementAndGet();
        try {
            attempt(task, xRetry);
            log.info("XRetry[{}] succeeded on retry {}", task.getKey(), task.getCounter().get());
        } catch (XRetryException e) {
            log.warn(e.getMessage(), e.getCause());
        } catch (Throwable e) {
            log.error("XRetry[{}] failure", task.getKey(), e);
        } finally {
            MDC.remove(TraceIdUtils.TRACE_ID);
        }
    }

    private boolean isRetriable(Throwable e, XRetry xRetry) {
        if (e instanceof XRetriableException) {
            return true;
        }
        for (Class<? extends Throwable> type : xRetry.retryFor()) {
            if (type.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        scheduler.shutdownNow();
    }
}
