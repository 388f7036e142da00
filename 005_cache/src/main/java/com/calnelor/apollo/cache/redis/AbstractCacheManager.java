/*
 * Base cache manager that records failed node indexes and reports them to an optional listener.
 * addErrorNodeIndex stores the status in a Guava cache under the index as a string key. Entries
 * expire three seconds after their last write, and at most 100 are kept. Subclasses reach the
 * error cache, the listener and a shared Random through getters.
 */
package com.calnelor.apollo.cache.redis;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.calnelor.apollo.cache.redis.listener.ICacheListener;
import com.calnelor.apollo.cache.redis.listener.ICacheListener.CacheStatus;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 缓存管理基类
 *
 */
public abstract class AbstractCacheManager implements ICacheManager{

	/**
	 * 失败节点的缓存，3秒过期
	 */
	private Cache<String, CacheStatus> errorNodes = CacheBuilder.newBuilder()
			.expireAfterWrite(3, TimeUnit.SECONDS).maximumSize(100).build();
	
	private ICacheListener cacheListener;
	
	private Random random = new Random();
	
	@Override
	public void init() {
		
	}

	@Override
	public void setListener(ICacheListener cacheListener) {
		this.cacheListener = cacheListener;
	}

	@Override
	public void addErrorNodeIndex(int index,CacheStatus cacheStatus) {
		errorNodes.put(index + "",cacheStatus);
		if(null != cacheListener){
			String msg = null;
			switch (cacheStatus) {
			case PASSWORD_ERRROR:
				msg = "节点" + index + "密码错误";
				break;
			case CONNECTED_FAILED:
				msg = "节点" + index + "获取连接实例失败";
				break;
			case OPERATION_FAILED:
				msg = "节点" + index + "操作失败";
				break;
			default:
				break;

			}
			// A status outside the three handled cases still reaches the listener, with a null
			// message.
			cacheListener.onError(cacheStatus, msg);
		}
		
	}
	
	public ICacheListener getCacheListener() {
		return cacheListener;
	}

	public Random getRandom() {
		return random;
	}

	public void setRandom(Random random) {
		this.random = random;
	}

	public Cache<String, CacheStatus> getErrorNodes() {
		return errorNodes;
	}

}
