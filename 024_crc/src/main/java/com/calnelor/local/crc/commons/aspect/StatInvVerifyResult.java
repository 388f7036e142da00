/*
 * Marks a method recorded as a StatInvVerifyResultEntity; five required expressions plus the
 * members of identify(), amount() and jmsResult() fill the entity before the call, and result()
 * supplies code and message after a normal return.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查验结果接收
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvVerifyResult {

    StatInvIdentity identify() default @StatInvIdentity();

    StatInvAmount amount() default @StatInvAmount();

    StatInvJmsResult jmsResult() default @StatInvJmsResult();

    StatInvRetResult result() default @StatInvRetResult();

    String originCode();

    String purchaserTaxNo();

    String sellerTaxNo();

    String complianceStatus();

    String complianceContent();

}
