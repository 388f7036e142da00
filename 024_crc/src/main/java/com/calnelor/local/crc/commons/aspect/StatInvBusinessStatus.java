/*
 * Marks a method recorded as a StatInvBusinessStatusEntity; businessNo, businessDate, businessType
 * and businessStatus are required expressions evaluated before the call, identify() alongside
 * them, result() after it returns.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务状态变更
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvBusinessStatus {

    StatInvIdentity identify() default @StatInvIdentity();

    StatInvRetResult result() default @StatInvRetResult();

    String businessNo();

    String businessDate();

    String businessType();

    String businessStatus();

}
