package com.calnelor.local.ssdp.servlet;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SSDP 接口: 返回的 XResult 包成应答报文, 成功(isOk)用 success*, 否则用 failure*(可含 ${...} 配置)
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Ssdp {

    String name();

    String successCode();

    String successDesc();

    String failureCode();

    String failureDesc();
}
