/*
 * Factory that wraps a single RedisCacheManager. Every consumer and producer it creates shares
 * that manager and therefore its Jedis pools. The listener and error-node calls are passed
 * straight through to the manager.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.pubsub.abs.AbstractClient;
import com.calnelor.apollo.pubsub.intf.IClient;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.intf.IProducer;
import com.calnelor.apollo.pubsub.intf.IPubSubListener;

import java.util.Map;

public class RedisPubSubClient extends AbstractClient<RedisCacheManager> implements IClient{

	public RedisPubSubClient(RedisCacheManager redisCacheManager){
		super(redisCacheManager);
	}

	public void addErrorNodeIndex(int index, IPubSubListener.PubSubStatus cacheStatus) {
		 this.getClient().addErrorNodeIndex(index, cacheStatus);
		
	}

	public IPubSubListener getPubSubListener() {
		return this.getClient().getPubSubListener();
	}

	public void setPubSubListener(IPubSubListener pubSubListener) {
		this.getClient().setPubSubListener(pubSubListener);
	}

	@Override
	public IConsumer getConsumer(String subName, String topic, String... tags) throws Exception {
		// Only the topic is used, as the list key. subName and tags have no effect for Redis.
		IConsumer consumer = new RedisConsumer(this.getClient());
		consumer.setTopic(topic);
		return consumer;
	}

	@Override
	public IProducer getProducer(String topic, Map<String, String> paramterMap) throws Exception {
		// parameterMap is not used. The producer only needs the topic, which it uses as the list
		// key.
		IProducer producer = new RedisProducer(this.getClient());
		producer.setTopic(topic);
		return producer;
	}

	@Override
	public void close() throws Exception {
		
	}

	@Override
	public void shutdown() throws Exception {
		
	}

}
