/*
 * Lazily builds one Jedis pool from RedisConfig and wraps sorted-set operations on it: adding
 * members, removing members, and reading then removing members by score. A Guava cache holds one
 * health flag under the empty key and gates every borrow. getInstance seeds the flag true, a
 * failed borrow sets it false, and once the flag expires the loader probes the pool, rebuilding it
 * on an exception. getInstance must run before any other call, because JEDIS_POOL is null until
 * then.
 */
package com.calnelor.apollo.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.calnelor.apollo.config.RedisConfig;
import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisWarnClient {
	private static Logger logger = LoggerFactory.getLogger(RedisWarnClient.class);
	static String REDIS_HOST = RedisConfig.getConfig().getProperty("redis.host");
	static int REDIS_PORT = RedisConfig.getConfig().getIntProperty("redis.port");
	static JedisPoolConfig POOL_CONFIG = new JedisPoolConfig();

	/**
	 * The flag expires ten seconds after its last write, and the next get then runs load, which
	 * borrows and returns one connection. On an exception load destroys and recreates the pool but
	 * still yields true, so borrowing resumes against the new pool.
	 */
	public volatile static LoadingCache<String, Boolean> isOK = CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.SECONDS).maximumSize(10).build(
			new CacheLoader<String, Boolean>() {
				@Override
				public Boolean load(String key) {
					boolean result = false;
					try {
						Jedis jedis = JEDIS_POOL.getResource();
						if(null!=jedis){
							jedis.close();
							logger.info("JEDIS_POOL 正常...");
							result = true;
						}else{
							logger.warn("JEDIS_POOL 获取实例失败...");
						}
					} catch (Exception e) {
						logger.error(ErrorUtil.getStackMsg(e));
						JEDIS_POOL.destroy();
						JEDIS_POOL = null;
						JEDIS_POOL = new JedisPool(POOL_CONFIG, REDIS_HOST, REDIS_PORT, 1000, RedisConfig.getConfig().getProperty("redis.auth"));
						result = true;
						logger.warn("JEDIS_POOL 重置中...");
					}
					return result;
				}
			});
	static JedisPool JEDIS_POOL = null;

	private static RedisWarnClient client;

	public static RedisWarnClient getInstance() {
		if (null == client) {
			synchronized (RedisWarnClient.class) {
				if (null == client) {
					POOL_CONFIG.setBlockWhenExhausted(true);
					POOL_CONFIG.setMaxIdle(RedisConfig.getConfig().getIntProperty("maxIdle"));
					POOL_CONFIG.setMaxTotal(RedisConfig.getConfig().getIntProperty("maxTotal"));
					POOL_CONFIG.setMaxWaitMillis(RedisConfig.getConfig().getIntProperty("maxWaitMillis"));
					POOL_CONFIG.setMinIdle(RedisConfig.getConfig().getIntProperty("minIdle"));
					POOL_CONFIG.setTestOnBorrow(RedisConfig.getConfig().getBooleanProperty("testOnBorrow",true));//在获取对象的时候对对象进行有效检查
					POOL_CONFIG.setTestWhileIdle(true);
					// This overrides the true set above, so a borrow from an exhausted pool fails
					// at once instead of waiting.
					POOL_CONFIG.setBlockWhenExhausted(false);
					POOL_CONFIG.setTimeBetweenEvictionRunsMillis(RedisConfig.getConfig().getLongProperty("timeBetweenEvictionRunsMillis"));
					POOL_CONFIG.setNumTestsPerEvictionRun(RedisConfig.getConfig().getIntProperty("numTestsPerEvictionRun")); 
					POOL_CONFIG.setMinEvictableIdleTimeMillis(RedisConfig.getConfig().getIntProperty("minEvictableIdleTimeMillis"));
					
					JEDIS_POOL = new JedisPool(POOL_CONFIG, REDIS_HOST, REDIS_PORT, 1000, RedisConfig.getConfig().getProperty("redis.auth"));
					// Seeds the flag so early borrows skip the loader's probe.
					isOK.put("", true);
					client = new RedisWarnClient();
				}
			}
		}
		return client;
	}

	private RedisWarnClient() {
	}

	private Jedis getJedis(JedisPool jedisPool) {
		Jedis jedis = null;
		try {
			// An expired flag makes this get run the loader first.
			if (isOK.get("")) {
				// Up to 20 borrows, stopping at the first connected one; otherwise the last
				// borrowed connection is returned.
				for (int t = 0; t < 20; t++) {
					jedis = jedisPool.getResource();
					if (jedis.isConnected()) {
						break;
					}
				}
			} else {
				logger.error("redis实例获取失败....");
			}
		} catch (Exception e) {
			ApolloDdingFactory.getFactory().sendDdingNotice("Redis ip reset" + this.getClass());
			isOK.put("", false);
			logger.error("Redis ip reset" + this.getClass());
		}
		return jedis;
	}

	/**
	 * Returns null when the flag is false or borrowing fails; Errors are caught here too.
	 */
	public Jedis getJedis() {
		Jedis jedis = null;
		try {
			jedis = this.getJedis(JEDIS_POOL);
		} catch (Exception e) {
			ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.getStackMsg(e));
			isOK.put("", false);
			logger.error("redis连接异常:{}",ErrorUtil.getStackMsg(e));
		} catch (Error error){
			ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.getStackMsg(error));
			isOK.put("", false);
			logger.error("redis连接异常:{}",ErrorUtil.getStackMsg(error));
		}

		return jedis;
	}

	/**
	 * Closing a pooled Jedis hands it back to its pool; null is ignored.
	 */
	public void recycleJedisOjbect(Jedis jedis) {
		if (null != jedis) {
			jedis.close();
		}
	}
	


	public void delete(String setName, String... keys) {
		Jedis jedis = this.getJedis();
		if (null != jedis) {
			try {
				jedis.zrem(setName, keys);
			} finally {
				this.recycleJedisOjbect(jedis);
			}
		}
	}

	public void zadd(String setName, double score, String... keys) {
		Jedis jedis = null;
		// Null or empty keys skip Redis; every key gets the same score.
		if (null != keys && keys.length > 0) {
			jedis = this.getJedis();
			if (null != jedis) {
				try {
					Map<String, Double> map = new HashMap<String, Double>();
					for (String key : keys) {
						map.put(key, score);
					}
					jedis.zadd(setName, map);
				} finally {
					this.recycleJedisOjbect(jedis);
				}
			}
		}
	}

	public Set<String> getKeys(String setName, long score) {
		Set<String> result = null;
		Jedis jedis = this.getJedis();
		if (null != jedis) {
			try {
				// Takes members scored 0 through score inclusive, then removes them. The delete
				// borrows a second connection while this one is held.
				result = jedis.zrangeByScore(setName, 0, score);
				if (CollectionUtils.isNotEmpty(result)) {
					String[] ids = new String[result.size()];
					result.toArray(ids);
					this.delete(setName, ids);
				}
			} finally {
				this.recycleJedisOjbect(jedis);
			}
		}
		return result;
	}
	
	
	/**
	 * Manual loop that removes members 0a to 99a from the set named test every second.
	 */
	public static void main(String[] args) throws InterruptedException {
		String key = "test";
		String[] members = new String[100];
		for(int i=0;i<100;i++){
			members[i] = i+"a";
		}
		while(true){
		Thread.sleep(1000l);
		RedisWarnClient.getInstance().delete(key, members);
		}
	}

}
