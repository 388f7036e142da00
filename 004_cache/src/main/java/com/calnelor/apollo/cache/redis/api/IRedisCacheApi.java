/*
 * Declares Redis-specific cache operations on top of ICacheApi: a lock taken and released with a
 * lock key and request id, publish and subscribe, list push and pop, plus access to the node
 * count, failed-node reporting and the cache listener. get and expire are redeclared from
 * ICacheApi.
 */
package com.calnelor.apollo.cache.redis.api;

import com.calnelor.apollo.cache.redis.listener.ICacheListener;

import java.util.List;

import redis.clients.jedis.JedisPubSub;

public interface IRedisCacheApi extends ICacheApi {

    boolean tryGetLock(String lockKey, String requestId, int expiredSeconds);
    boolean releaseDistributedLock(String lockKey, String requestId);
    boolean publish(String channel, String msg);

    void subscribe(List<JedisPubSub> listeners, String... channels);

    boolean lpush(final String key, final String msg);

    void batchPush(final String key, final List<String> msgList);

    String rpop(String key);

    @Override
    String get(String key);

    @Override
    void expire(String key,String value ,int seconds);

    int getNodeSize();

    void addErrorNodeIndex(int index,ICacheListener.CacheStatus cacheStatus);

    ICacheListener getCacheListener();

    void setCacheListener(ICacheListener cacheListener);

}
