/*
 * Nested identity expressions shared by several method annotations; each non-blank member fills
 * the same-named entity property before the call, and a blank invoiceCode is later stored as "".
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 发票唯一识别信息
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatInvIdentity {

    String invoiceNo() default "";

    String invoiceCode() default "";

    String invoiceType() default "";

    String invoiceStatus() default "";
}
