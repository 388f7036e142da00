package com.calnelor.apollo.cache.redis.listener;

/**
 * 缓存节点异常监听
 */
public interface ICacheListener {

    void onError(CacheStatus cacheStatus, String msg);

    enum CacheStatus {
        PASSWORD_ERRROR, CONNECTED_FAILED, OPERATION_FAILED
    }
}
