/*
 * Gives callers one shared Redis access object per cache Type, which forwards each IRedisCacheApi
 * call to a RedisCacheManager built for that Type. The constructor is private, so getInstance is
 * the only way to get an instance. It stores instances in a static map keyed by Type. Each
 * instance keeps a single manager for its whole life, so every call on it reaches the same
 * manager.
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

/*******
 *
 * description: 操作redis
 */
public class RedisUtil implements IRedisCacheApi{
    /**
     * Entries are added only inside the synchronized block in getInstance and are never removed,
     * so the map holds at most one entry per Type requested.
     */
    private static volatile Map<Type,RedisUtil> redisUtilMap = new HashMap<>();

    private IRedisCacheApi cacheManager;

    public static RedisUtil getInstance(Type type){

        // The first lookup takes no lock, so a Type that already has an instance returns without
        // synchronizing.
        RedisUtil redisUtil = redisUtilMap.get(type);
        if(null == redisUtil){

            synchronized (redisUtilMap){
                // Checked again under the lock because another thread may have stored an instance
                // after the unlocked miss; without this, two managers could be built for one Type.
                redisUtil = redisUtilMap.get(type);
                if(null == redisUtil){
                    redisUtil = new RedisUtil(type);
                    redisUtilMap.put(type,redisUtil);
                }
            }

        }
        return redisUtil;
    }

    private RedisUtil(Type type){
        // Runs once per Type, since getInstance builds a RedisUtil only when the map has none for
        // that Type.
        cacheManager = new RedisCacheManager(type);
    }

    @Override
    public void expire(String key, String token, int expiredSeconds) {
        cacheManager.expire(key,token,expiredSeconds);
    }

    @Override
    public int getNodeSize() {
        return cacheManager.getNodeSize();
    }

    @Override
    public void addErrorNodeIndex(int index, ICacheListener.CacheStatus cacheStatus) {
        cacheManager.addErrorNodeIndex(index,cacheStatus);
    }

    @Override
    public ICacheListener getCacheListener() {
        return cacheManager.getCacheListener();
    }

    @Override
    public void setCacheListener(ICacheListener cacheListener) {
        cacheManager.setCacheListener(cacheListener);
    }

    @Override
    public Long llen( String prop) {
        return cacheManager.llen(prop);
    }

    /**
     * 删除key
     * @param prop
     */
    @Override
    public void delete( String prop) {
        cacheManager.delete(prop);
    }

    @Override
    public String get(String key) {
        return cacheManager.get(key);
    }

    @Override
    public String rpop(String prop) {
        return cacheManager.rpop(prop);
    }

    @Override
    public boolean lpush(String prop, String message) {
        return cacheManager.lpush(prop,message);
    }
    @Override
    public void batchPush( String prop,List<String> msgs) {
        cacheManager.batchPush(prop,msgs);
    }

    /**
     * 发布
     * @param message
     * @param channel
     */
    @Override
    public boolean publish(String channel, String message) {
        return cacheManager.publish(message,channel);
    }

    /**
     * 订阅
     * @param listeners  监听者
     * @param channel 通道
     */
    @Override
    public void subscribe( List<JedisPubSub> listeners, String ... channel) {
        // The varargs channel array is passed on as it is; calling with no channels gives the
        // manager an empty array.
        cacheManager.subscribe(listeners,channel);
    }

    @Override
    public boolean tryGetLock(String lockKey, String lockValue, int expiredSeconds) {
        return cacheManager.tryGetLock(lockKey,lockValue,expiredSeconds);
    }

    @Override
    public boolean releaseDistributedLock(String lockKey, String value) {
        return cacheManager.releaseDistributedLock(lockKey,value);
    }
}
