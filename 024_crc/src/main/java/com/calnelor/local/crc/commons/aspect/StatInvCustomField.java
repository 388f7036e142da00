/*
 * Marks a method recorded as a StatInvCustomFieldEntity; fieldType and fieldValue must be given,
 * while businessNo may stay "" and is then skipped, leaving that property unset.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义字段
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvCustomField {

    StatInvIdentity identify() default @StatInvIdentity();

    StatInvRetResult result() default @StatInvRetResult();

    String businessNo() default "";

    String fieldType();

    String fieldValue();

}
