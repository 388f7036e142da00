/*
 * Marks a method recorded as a StatInvVerifyRequestEntity; originCode, amount, barcode and staffId
 * are required expressions evaluated before the call, with identify(), and result() after it
 * returns.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查验申请
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvVerifyRequest {

    StatInvIdentity identify() default @StatInvIdentity();

    StatInvRetResult result() default @StatInvRetResult();

    String originCode();

    String amount();

    String barcode();

    String staffId();


}
