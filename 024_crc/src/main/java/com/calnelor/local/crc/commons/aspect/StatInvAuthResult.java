/*
 * Marks a method recorded as a StatInvAuthResultEntity; its five required members and those of
 * identify(), amount() and jmsResult() are evaluated before the call, while result() is evaluated
 * after it returns.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 认证结果
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvAuthResult {

    StatInvIdentity identify() default @StatInvIdentity();

    StatInvAmount amount() default @StatInvAmount();

    StatInvJmsResult jmsResult() default @StatInvJmsResult();

    StatInvRetResult result() default @StatInvRetResult();

    String purchaserTaxNo();

    String sellerTaxNo();

    String effectiveTaxAmount();

    String taxPeriod();

    String authStatus();
}
