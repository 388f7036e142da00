package com.calnelor.local.base.redis.expired;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 调用后在 Redis 写一个会过期的键(等平台反馈, 反馈到了由处理者删除); 键过期时 Redis 通知
 * 以 RedisKeyExpiredEvent 发给监听者. 属性都是 SpEL 模板(#{...}), 可含 ${...} 配置.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface XRedisKeyExpired {

    /**
     * 键
     */
    String key();

    /**
     * 是否写键(可用 #result), 空为总是写
     */
    String persist() default "";

    /**
     * 键已存在时不调用方法, 返回它的值; 空为照常调用
     */
    String fallback() default "";

    /**
     * 过期秒数
     */
    String timeout() default "${local.redis.keyExpired.timeout:300}";
}
