/*
 * Gives one shared facade for each cache Type over a RedisCacheManager, created lazily and then
 * reused. getInstance first looks the type up in a static map without locking. On a miss it locks
 * the map, checks again, and only then constructs and stores an instance, so concurrent first
 * calls for the same type build a single manager. The interface methods forward to that manager.
 */
package com.calnelor.apollo.cache.redis.util;

import com.calnelor.apollo.cache.Type;
import com.calnelor.apollo.cache.redis.RedisCacheManager;
import com.calnelor.apollo.cache.redis.api.IRedisCacheApi;
import com.calnelor.apollo.cache.redis.listener.ICacheListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.JedisPubSub;

public class RedisUtil implements IRedisCacheApi {
    /**
     * Keyed by Type; written only inside the synchronized block in getInstance.
     */
    private static volatile Map<Type,RedisUtil> redisUtilMap=new HashMap<>();
    /**
     * The manager built for this instance's type; every call delegates to it.
     */
    private IRedisCacheApi cacheManager;
    public static RedisUtil getInstance(Type type){
         RedisUtil redisUtil= redisUtilMap.get(type);
         // Fast path: a found instance is returned without taking the lock.
         if(null==redisUtil){
             synchronized (redisUtilMap){
                 // Looked up again under the lock, so a thread that waited while another thread
                 // created the instance reuses it instead of building a second one.
                 redisUtil=redisUtilMap.get(type);
                 if(null==redisUtil){
                     redisUtil=new RedisUtil(type);
                     redisUtilMap.put(type,redisUtil);
                 }
             }
         }
        return redisUtil;
    }

    /**
     * Building the manager runs its init, which can throw RuntimeException; that exception
     * propagates out of getInstance, and nothing is stored for the type.
     */
    private RedisUtil(Type type){
        cacheManager = new RedisCacheManager(type);
    }

    @Override
    public void expire(String key, String value,int seconds) {
        this.cacheManager.expire(key,value,seconds);
    }
    @Override
    public int getNodeSize() {
        return this.cacheManager.getNodeSize();
    }

    @Override
    public void addErrorNodeIndex(int index, ICacheListener.CacheStatus cacheStatus) {
        this.cacheManager.addErrorNodeIndex(index,cacheStatus);
    }

    @Override
    public ICacheListener getCacheListener() {
        return this.cacheManager.getCacheListener();
    }
    @Override
    public void setCacheListener(ICacheListener cacheListener) {
        this.cacheManager.setCacheListener(cacheListener);
    }
    @Override
    public void delete(String key) {
        this.cacheManager.delete(key);
    }
    @Override
    public String get(String key) {
        return this.cacheManager.get(key);
    }
    @Override
    public String rpop(String key) {
        return this.cacheManager.rpop(key);
    }
    @Override
    public boolean lpush(String key, String msg) {
        return this.cacheManager.lpush(key,msg);
    }
    @Override
    public void batchPush(String key, List<String> msgList) {
         this.cacheManager.batchPush(key,msgList);
    }
    @Override
    public boolean publish(String channel, String msg) {
        return this.cacheManager.publish(msg,channel);
    }
    @Override
    public void subscribe(List<JedisPubSub> listeners, String... channels) {
        this.cacheManager.subscribe(listeners,channels);
    }
    @Override
    public boolean tryGetLock(String lockKey, String requestId, int expiredSeconds) {
        return this.cacheManager.tryGetLock(lockKey,requestId,expiredSeconds);
    }
    @Override
    public boolean releaseDistributedLock(String lockKey, String requestId) {
        return this.cacheManager.releaseDistributedLock(lockKey,requestId);
    }
}
