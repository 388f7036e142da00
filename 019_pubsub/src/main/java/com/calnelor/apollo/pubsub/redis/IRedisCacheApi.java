/*
 * Redis operations on top of ICacheApi: a lock keyed by request id, publish and subscribe, list
 * pushes and pops, and error-node and listener hooks; AbstractRedisCacheManager implements the
 * lock, messaging and list methods over several nodes.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.pubsub.intf.IPubSubListener;

import java.util.List;

import redis.clients.jedis.JedisPubSub;

public interface IRedisCacheApi extends ICacheApi {

    boolean tryGetLock(String key, String requestId, int expiredSeconds);

    boolean releaseDistributedLock(String key, String requestId);

    boolean publish(String msg, String channels);
   
    /**
     * Listeners are taken by node index, one per node.
     */
    void subscribe(List<JedisPubSub> listeners, String... channels);

    boolean lpush(String key, String msg);

    void batchPush(String key, List<String> msgList);

    String rpop(String channel);

    String get(String key);

    void expire(String key, String value, int seconds);

    int getNodeSize();

    void addErrorNodeIndex(int mark, IPubSubListener.PubSubStatus status);

    IPubSubListener getPubSubListener();

    void setPubSubListener(IPubSubListener pubSubListener);

    Long llen(String key);
}
