/*
 * Defaults read the code and message entries of #p0; listed among the annotations evaluated before
 * the target runs, not after.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JMS发送结果
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatInvJmsResult {

    String jmsCode() default "#{#p0[code]}";

    String jmsMessage() default "#{#p0[message]}";
}
