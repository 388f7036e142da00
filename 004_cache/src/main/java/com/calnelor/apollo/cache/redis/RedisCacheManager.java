/*
 * Builds and keeps one Jedis connection pool for each configured Redis node of a cache type, on
 * top of AbstractRedisCacheManager. The constructor runs init. init sizes the pool array from the
 * node count, records that count with setM, fills each slot through initIndexPool, and then hands
 * the array to the parent with setJedisPools. initIndexPool can also rebuild one pool later: it
 * borrows a connection from an existing pool and replaces the pool only if that connection is
 * missing or disconnected.
 */
package com.calnelor.apollo.cache.redis;

import com.calnelor.apollo.cache.Type;
import com.calnelor.apollo.cache.redis.conf.CacheNode;
import com.calnelor.apollo.cache.redis.listener.ICacheListener;
import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.utils.ErrorUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisCacheManager extends AbstractRedisCacheManager {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Indexed by node position in the configured cache node list; a slot stays null until
     * initIndexPool fills it.
     */
    JedisPool[] jedisPools=null;
    public RedisCacheManager(Type type) {
        super(type);
        init();
    }
    /**
     * Requires the configured node count to equal the size of the node list. For example, nodes=3
     * with three CacheNode entries builds pools 0..2, while nodes=3 with two entries throws
     * RuntimeException before any pool is created.
     */
    @Override
    public void init() {
        // 初始化只能有启动主线程一个加载,否则抛异常
        if (getRedisConfig().getNodes() == getRedisConfig().getCacheNodeList().size()) {
            jedisPools= new JedisPool[getRedisConfig().getNodes()];
            setM(getRedisConfig().getNodes());
            for (int i = 0; i < getM(); i++) {
                initIndexPool(i);
            }
            // Passed on only after the loop has created a pool for each index.
            setJedisPools(jedisPools);
        }else{
            throw new RuntimeException("Multithread invocation Error!");
        }
    }

    /**
     * The index must fit both the node list and the pool array. An empty slot just gets a new
     * pool, while a filled slot is first tested by borrowing a connection.
     */
    @Override
    public void initIndexPool(int index){
        CacheNode redisNode = getRedisConfig().getCacheNodeList().get(index);
        if(null!=jedisPools[index]){
            //连接对象不为空情况下进行判断 是否出现连接不通的情况
            Jedis jedis=null;
            try {
                // If getResource throws, the catch logs the error and sends a notice, and the old
                // pool is left in place.
                jedis=jedisPools[index].getResource();
                if(null==jedis||!jedis.isConnected()){
                    //释放连接池连接,测试下是否释放失败
                    jedisPools[index].destroy();
                    jedisPools[index]=null;
                    if(StringUtils.isNotBlank(getRedisConfig().getAuth())){
                        // Uses a 10000 ms timeout; the password variant is chosen only when a
                        // non-blank auth value is configured.
                        jedisPools[index] = new JedisPool(getRedisConfig().jedisPoolConfig(),redisNode.getHost(),redisNode.getPort(),10000,getRedisConfig().getAuth());
                    }else{
                        jedisPools[index] = new JedisPool(getRedisConfig().jedisPoolConfig(),redisNode.getHost(),redisNode.getPort(),10000);
                    }
                }
            }catch (Exception e){
                logger.error(ErrorUtil.getStackMsg(e));
                ApolloDdingFactory.getFactory().sendDdingNotice("Redis Pool 释放失败 {}", ErrorUtil.getStackMsg(e));
            }finally {
                // The test connection is closed in every outcome.
                if(null!=jedis){
                    jedis.close();
                }
            }
        }else{
            if(StringUtils.isNotBlank(getRedisConfig().getAuth())){
                jedisPools[index] = new JedisPool(getRedisConfig().jedisPoolConfig(),redisNode.getHost(),redisNode.getPort(),10000,getRedisConfig().getAuth());
            }else{
                jedisPools[index] = new JedisPool(getRedisConfig().jedisPoolConfig(),redisNode.getHost(),redisNode.getPort(),10000);
            }
        }
    }


    /**
     * Depends on init having run: it destroys the first getM entries of the pool array held by the
     * parent.
     */
    public void destroy() {
        for(int i=0;i<getM();i++){
            this.getJedisPools()[i].destroy();
        }
    }

    @Override
    public int getNodeSize() {
        // The node count that init recorded through setM.
        return getM();
    }

    @Override
    public void addErrorNodeIndex(int index, ICacheListener.CacheStatus cacheStatus){
        super.addErrorNodeIndex(index,cacheStatus);
    }
    @Override
    public void setCacheListener(ICacheListener cacheListener) {
        this.setListener(cacheListener);
    }
}
