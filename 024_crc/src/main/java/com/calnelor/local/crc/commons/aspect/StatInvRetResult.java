/*
 * Read only after a normal return; the defaults take code and msg from #result, with ?. giving
 * null when the result is null.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法返回结果
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatInvRetResult {

    String code() default "#{#result?.code}";

    String message() default "#{#result?.msg}";

}
