/*
 * Marks a handler class with the request name it serves. Because it is meta-annotated with
 * @Component, marked classes become beans, and @Inherited carries the mark to subclasses.
 */
package com.calnelor.apollo.client.listener.handle;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Inherited
@Documented
@Component
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface XReceiveMsgType {

    /**
     * The request-name key. The empty default can be registered but is never found, because
     * lookups reject blank names.
     */
    String value() default "";

}
