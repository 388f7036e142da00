package com.calnelor.apollo.janus.standalone.sdk.utils;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;

/**
 * 日志查询命令结果长度的本地缓存，每个值有自己的过期时间（毫秒）
 */
public class FileCmdCache {

    private static final TimedCache<String, Object> CACHE = CacheUtil.newTimedCache(86400000L);

    static {
        CACHE.schedulePrune(60 * 1000L);
    }

    public static Object get(String key) {
        return CACHE.get(key, false);
    }

    public static void set(String key, Object value, long expireMillis) {
        CACHE.put(key, value, expireMillis);
    }
}
