/*
 * Tracks recently failed nodes in a Guava cache and passes each reported failure to an optional
 * listener, with a message built for the status. Entries expire three seconds after they are
 * written, and the cache holds at most 100. Subclasses read the cache, listener and Random through
 * the getters.
 */
package com.calnelor.apollo.pubsub.redis;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.calnelor.apollo.pubsub.intf.IPubSubListener;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public abstract class AbstractCacheManager implements ICacheManager{

	/**
	 * Keyed by node index as a string, so index 3 becomes "3"; reporting the same node again
	 * overwrites its status and restarts its three-second expiry.
	 */
	private Cache<String, IPubSubListener.PubSubStatus> errorNodes = CacheBuilder.newBuilder().expireAfterWrite(3, TimeUnit.SECONDS).maximumSize(100).build();

	private IPubSubListener pubSubListener;


	/**
	 * Shared Random for subclasses; setRandom lets it be replaced, for example with a seeded one.
	 */
	private Random random = new Random();

	@Override
	public void init() {

	}

	@Override
	public void setListener(IPubSubListener pubSubListener){
		this.pubSubListener = pubSubListener;
	}

	@Override
	public void addErrorNodeIndex(int index, IPubSubListener.PubSubStatus cacheStatus) {
		// The failure is recorded even when no listener has been set.
		errorNodes.put(index + "", cacheStatus);

		if (null != pubSubListener) {

			String msg = null;
			// Builds a message naming the node index for three statuses; any other status reaches
			// onError with a null message.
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

			pubSubListener.onError(cacheStatus, msg);
		}
	}

	public IPubSubListener getPubSubListener() {
		return pubSubListener;
	}

	public Random getRandom() {
		return random;
	}

	public void setRandom(Random random) {
		this.random = random;
	}

	public Cache<String, IPubSubListener.PubSubStatus> getErrorNodes() {
		return errorNodes;
	}
}
