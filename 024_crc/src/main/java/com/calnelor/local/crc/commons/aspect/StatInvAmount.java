/*
 * Nested amount expressions; each non-blank member is evaluated before the advised call into the
 * same-named entity property, and the "" defaults leave those properties unset.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 金额解析
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatInvAmount {

    String amountWithoutTax() default "";

    String amountWithTax() default "";

    String taxAmount() default "";

}
