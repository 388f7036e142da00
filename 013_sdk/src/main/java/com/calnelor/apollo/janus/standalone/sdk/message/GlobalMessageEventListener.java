/*
 * Runtime-retained, class-level annotation that marks a class as a queue listener. It carries the
 * queue name, the source, the namespace, the batch size and attribute options, and every element
 * except queueName has a default.
 */
package com.calnelor.apollo.janus.standalone.sdk.message;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @desc 消息队列监听注解，标注在类上
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GlobalMessageEventListener {
    /**
     *
     * @return 队列名称
     */
    String queueName();
    String source() default "janus";
    boolean prefix() default true;
    String namespace() default "default";
    int maxNumberOfMessages() default 1;
    String[] attributeNames() default {};
    boolean attributeAll() default false;
}
