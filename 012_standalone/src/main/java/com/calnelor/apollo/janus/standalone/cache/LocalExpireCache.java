package com.calnelor.apollo.janus.standalone.cache;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;

/**
 * 本地过期缓存（查询总数、消息和请求内容），每个值有自己的过期时间（毫秒）
 */
public class LocalExpireCache {

    private static final TimedCache<String, Object> CACHE = CacheUtil.newTimedCache(60 * 1000L);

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
