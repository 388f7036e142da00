package com.calnelor.apollo.janus.standalone.cache;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;

/**
 * 请求路径到路由结果的缓存，配置刷新时清空
 */
public class RequestMappingCache {

    private static final TimedCache<String, Object> CACHE = CacheUtil.newTimedCache(300 * 1000L);

    static {
        CACHE.schedulePrune(60 * 1000L);
    }

    public static Object get(String key) {
        return CACHE.get(key, false);
    }

    public static void set(String key, Object value, long expireMillis) {
        CACHE.put(key, value, expireMillis);
    }

    public static void removeAll() {
        CACHE.clear();
    }
}
