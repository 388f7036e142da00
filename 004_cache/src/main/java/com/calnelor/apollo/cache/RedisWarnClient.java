/*
 * Keeps one JedisPool for a single Redis host and uses a sorted set as a time-ordered queue. zadd
 * gives members a score such as a timestamp, and getKeys reads every member scored from 0 up to a
 * cutoff and then removes them. The first getInstance call builds the pool from RedisConfig
 * properties. Each operation borrows a connection through getJedis and hands it back with
 * recycleJedisOjbect in a finally block. The volatile isOK flag is shared across threads: it is
 * set true after a successful build or borrow and false when borrowing fails.
 */
package com.calnelor.apollo.cache;

import com.calnelor.apollo.config.RedisConfig;
import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisWarnClient {
    private static Logger logger = LoggerFactory.getLogger(RedisWarnClient.class);
    /**
     * Host and port are read once when the class loads, before getInstance builds the pool that
     * uses them.
     */
    static String REDIS_HOST = RedisConfig.getConfig().getProperty("redis.host");
    static int REDIS_PORT = RedisConfig.getConfig().getIntProperty("redis.port");
    static JedisPoolConfig POOL_CONFIG = new JedisPoolConfig();
    static JedisPool JEDIS_POOL = null;
    static volatile boolean isOK = false;
    private static RedisWarnClient client;

    /**
     * The first caller configures and creates the pool while holding the class lock, and later
     * calls return the same instance. When the pool is exhausted, callers block for up to
     * maxWaitMillis. Connections are tested on return and while idle, and on borrow unless the
     * testOnBorrow property is false.
     */
    public static RedisWarnClient getInstance() {
        if (null == client) {
            synchronized (RedisWarnClient.class) {
                if (null == client) {

                    POOL_CONFIG.setBlockWhenExhausted(true);
                    POOL_CONFIG.setMaxIdle(RedisConfig.getConfig().getIntProperty("maxIdle"));
                    POOL_CONFIG.setMaxTotal(RedisConfig.getConfig().getIntProperty("maxTotal"));
                    POOL_CONFIG.setMaxWaitMillis(RedisConfig.getConfig().getIntProperty("maxWaitMillis"));
                    POOL_CONFIG.setMinIdle(RedisConfig.getConfig().getIntProperty("minIdle"));
                    POOL_CONFIG.setTestOnBorrow(RedisConfig.getConfig().getBooleanProperty("testOnBorrow", true));
                    POOL_CONFIG.setTestOnReturn(true);
                    POOL_CONFIG.setTestWhileIdle(true);
                    POOL_CONFIG.setTimeBetweenEvictionRunsMillis(RedisConfig.getConfig().getLongProperty("timeBetweenEvictionRunsMillis"));
                    POOL_CONFIG.setNumTestsPerEvictionRun(RedisConfig.getConfig().getIntProperty("numTestsPerEvictionRun"));
                    POOL_CONFIG.setMinEvictableIdleTimeMillis(RedisConfig.getConfig().getIntProperty("minEvictableIdleTimeMillis"));


                    // The 10000 is the connection and socket timeout in milliseconds, and
                    // redis.auth is passed as the password.
                    JEDIS_POOL = new JedisPool(POOL_CONFIG, REDIS_HOST, REDIS_PORT, 10000, RedisConfig.getConfig().getProperty("redis.auth"));
                    isOK = true;
                    client = new RedisWarnClient();
                }
            }
        }
        return client;
    }

    private RedisWarnClient() {
    }

    /**
     * Makes up to 20 borrow attempts and stops at the first connected Jedis. If the pool is null
     * or closed it returns null. An exception from getResource sends a notice, logs it, sets isOK
     * to false and returns whatever jedis holds at that point.
     */
    private Jedis getJedis(JedisPool jedisPool) {
        Jedis jedis = null;
        if (null != jedisPool && !jedisPool.isClosed()) {
            try {
                for (int t = 0; t < 20; t++) {
                    jedis = jedisPool.getResource();
                    if (jedis.isConnected()) {
                        break;
                    }
                }
                isOK = true;
            } catch (Exception e) {
                ApolloDdingFactory.getFactory()
                        .sendDdingNotice("Redis ip reset" + this.getClass());
                isOK = false;
                logger.error("Redis ip reset" + this.getClass());
            }
        }
        return jedis;
    }
    /**
     * Catches both Exception and Error that escape the private overload, so a failure comes back
     * to the caller as a null result plus a notice instead of a thrown exception.
     */
    public Jedis getJedis() {
        Jedis jedis = null;
        try {
            jedis = getJedis(JEDIS_POOL);
        } catch (Exception e) {
            ApolloDdingFactory.getFactory()
                    .sendDdingNotice(ErrorUtil.getStackMsg(e));
            isOK = false;
            logger.error(ErrorUtil.getStackMsg(e));
        } catch (Error error) {
            ApolloDdingFactory.getFactory()
                    .sendDdingNotice(ErrorUtil.getStackMsg(error));
            isOK = false;
            logger.error(ErrorUtil.getStackMsg(error));
        }
        return jedis;
    }

    /**
     * On a pooled Jedis, close() gives the connection back to its pool rather than ending the
     * socket.
     */
    public void recycleJedisOjbect(Jedis jedis) {
        if (null != jedis) {
            jedis.close();
        }
    }
    public void delete(String setName, String ...keys) {
        Jedis jedis = getJedis();
        try {
            // ZREM ignores members that are not in the set.
            jedis.zrem(setName, keys);
        } finally {
            recycleJedisOjbect(jedis);
        }
    }

    /**
     * Every member gets the same score, and duplicate keys collapse into one map entry. A null or
     * empty keys array never borrows a connection, which is why the finally block checks for null.
     */
    public void zadd(String setName, double score, String ...keys) {
        Jedis jedis = null;
        try {
            if (null != keys && keys.length > 0) {
                jedis = getJedis();
                Map<String, Double> map = new HashMap<>();
                for(String key : keys) {
                    map.put(key, score);
                }
                jedis.zadd(setName, map);
            }
        } finally {
            if (null != jedis) {
                recycleJedisOjbect(jedis);
            }
        }
    }

    /**
     * Reads members whose scores fall in 0..score inclusive, then removes them through delete,
     * which borrows a second connection. For example, with members scored 1000 and 3000 and a
     * cutoff of 2000, the call returns and removes only the member scored 1000. The returned set
     * still holds the removed members.
     */
    public Set<String> getKeys(String setName, long score) {
        Jedis jedis = getJedis();
        Set<String> result;
        try {
            result = jedis.zrangeByScore(setName, 0, score);
            if (CollectionUtils.isNotEmpty(result)) {
                String[] ids = new String[result.size()];
                result.toArray(ids);
                delete(setName, ids);
            }
        } finally {
            recycleJedisOjbect(jedis);
        }
        return result;
    }

    /**
     * Clears "0a".."99a", adds "0a".."10a" at the current time and removes "0a" and "10a". After a
     * 3 s sleep, a cutoff of now minus 2 s returns the nine members "1a".."9a". All 11 are then
     * re-added and drained with a cutoff of now.
     */
    public static void main(String[] args) throws InterruptedException {
        String key = "test";
        String[] members = new String[100];
        for(int i =0; i<100; i++) {
            members[i] = i + "a";
        }
        getInstance().delete(key, members);
        members = new String[11];
        for(int i =0; i<11; i++) {
            members[i] = i + "a";
        }
        getInstance().zadd(key, System.currentTimeMillis(), members);
        getInstance().delete(key, "0a", "10a");
        Thread.sleep(3000);
        Set<String> set = getInstance().getKeys(key, System.currentTimeMillis() - 2000);
        System.out.println(set);

        getInstance().zadd(key, System.currentTimeMillis(), members);
        set = getInstance().getKeys(key, System.currentTimeMillis());
        System.out.println(set);

    }
}
