package com.calnelor.apollo.janus.standalone.constant;

/**
 * 数据库锁常量
 */
public class LockConstants {

    /**
     * 锁默认过期时间（秒）
     */
    public static final Integer maxExpiredSeconds = 60;
}
