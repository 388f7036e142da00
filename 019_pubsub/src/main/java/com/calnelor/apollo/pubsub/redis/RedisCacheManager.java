/*
 * Builds one Jedis connection pool per configured cache node and hands the pool array to the base
 * class. The constructor runs init right away. init checks the node count, creates each pool
 * through initIndexPool and then calls setJedisPools. initIndexPool can also be called again for a
 * single index to probe that pool and rebuild it. Each pool uses the shared pool config and the
 * configured password when it is not blank.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.pubsub.intf.IPubSubListener;
import com.calnelor.apollo.utils.ErrorUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisCacheManager extends AbstractRedisCacheManager {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	JedisPool[] jedisPools = null;
	
	public RedisCacheManager(Type type) {
		super(type);
		init();
	}

	@Override
	public void init() {

		// The configured node count must equal the length of the node list. Otherwise a
		// RuntimeException is thrown and no pools are built, so the constructor fails.
		if (this.getRedisConfig().getNodes() == this.getRedisConfig().getCacheNodeList().size()) {
			jedisPools = new JedisPool[this.getRedisConfig().getNodes()];
			// M holds the pool count, and destroy and getNodeSize both read it. It is set before
			// the loop because the loop runs to getM().
			setM(this.getRedisConfig().getNodes());
			for (int i = 0; i < this.getM(); i++) {
				initIndexPool(i);
			}
			setJedisPools(jedisPools);
		} else {
			throw new RuntimeException("Multithread invocation Error!");
		}
	}

	@Override
	public void initIndexPool(int index) {
		CacheNode redisNode = this.getRedisConfig().getCacheNodeList().get(index);
		// An existing pool is probed by borrowing a connection. If none comes back, or it is not
		// connected, the pool is destroyed and rebuilt with the same settings. Any exception is
		// logged and sent as a notice instead of being thrown.
		if (null != jedisPools[index]) {
			// rebuild the pool when its connection is no longer usable
			Jedis jedis = null;
			try {
				jedis = jedisPools[index].getResource();
				if (null == jedis || !jedis.isConnected()) {
					jedisPools[index].destroy();
					jedisPools[index] = null;
					if (StringUtils.isNotBlank(this.getRedisConfig().getAuth())) {
						// The 10000 argument is the Jedis connection and socket timeout, in
						// milliseconds.
						jedisPools[index] = new JedisPool(this.getRedisConfig().jedisPoolConfig(),
								redisNode.getHost(), redisNode.getPort(), 10000, this.getRedisConfig().getAuth());
					} else {
						jedisPools[index] = new JedisPool(this.getRedisConfig().jedisPoolConfig(),
								redisNode.getHost(), redisNode.getPort(), 10000);
					}
				}
			} catch (Exception e) {
				logger.error(ErrorUtil.getStackMsg(e));
				ApolloDdingFactory.getFactory().sendDdingNotice("Redis Pool 释放失败 {}", ErrorUtil.getStackMsg(e));
			} finally {
				// Closing a pooled Jedis returns it to its pool. Doing this in finally means the
				// probe connection is released even when the probe fails.
				if (null != jedis) {
					jedis.close();
				}
			}
		}else {
			if (StringUtils.isNotBlank(this.getRedisConfig().getAuth())) {
				jedisPools[index] = new JedisPool(this.getRedisConfig().jedisPoolConfig(),
						redisNode.getHost(), redisNode.getPort(), 10000, this.getRedisConfig().getAuth());
			} else {
				jedisPools[index] = new JedisPool(this.getRedisConfig().jedisPoolConfig(),
						redisNode.getHost(), redisNode.getPort(), 10000);
			}
		}
	}
	
	/**
	 * Destroys pools 0 to M-1. This relies on init having filled every slot.
	 */
	public void destroy(){
		for(int i =0;i < this.getM();i++){
			this.getJedisPools()[i].destroy();
		}
	}

	@Override
	public int getNodeSize() {
		return getM();
	}

	@Override
	public void addErrorNodeIndex(int index, IPubSubListener.PubSubStatus pubSubStatus) {
		super.addErrorNodeIndex(index, pubSubStatus);
	}

	@Override
	public void setPubSubListener(IPubSubListener pubSubListener) {
		setListener(pubSubListener);
		
	}
}
