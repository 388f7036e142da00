package com.calnelor.local.base.retry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 失败重试: 方法抛出 retryFor 中的异常(或 XRetriableException)时, 每隔 fixedRate 后台再调一次,
 * 自首次调用起超过 expiration 不再重试. 调用方收到 XRetryException.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface XRetry {

    /**
     * 重试任务的键(SpEL 模板), 同一键同时只有一个重试任务
     */
    String key();

    long fixedRate() default 1L;

    TimeUnit timeUnit() default TimeUnit.MINUTES;

    /**
     * 重试期限(单位同 timeUnit)
     */
    long expiration() default 10L;

    Class<? extends Throwable>[] retryFor() default {};
}
