package com.calnelor.apollo.janus.standalone.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @desc 事件监听注解，标注在实现 IGlobalMessageEventListener 的 bean 上
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GlobalEventListener {
    /**
     * @return 事件类型，以 * 结尾时按前缀匹配
     */
    String eventType();

    /**
     * @return 只接收这些发送方（janus userId，逗号分隔）的消息，空为全部
     */
    String janusUserId() default "";
}
