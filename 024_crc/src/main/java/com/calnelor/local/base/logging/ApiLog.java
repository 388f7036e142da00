package com.calnelor.local.base.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 调用日志, 记一条 ApiLogEntity. 属性都是 SpEL 模板(#{...}), 见 XSpELContext.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiLog {

    /**
     * 关键字, 默认为方法签名
     */
    String value() default "";

    /**
     * 请求内容, 默认为参数的 JSON(一个参数时为该参数)
     */
    String request() default "";

    /**
     * 状态码, 默认为返回 XResult 的 code
     */
    String status() default "";
}
