package com.calnelor.apollo.pubsub.abs;

import com.aliyun.mq.http.MQClient;
import com.calnelor.apollo.config.PubsubConfig;
import com.calnelor.apollo.pubsub.intf.IClient;
import com.calnelor.apollo.pubsub.pulsar.PulsarPubSubClient;
import com.calnelor.apollo.pubsub.redis.RedisCacheManager;
import com.calnelor.apollo.pubsub.redis.RedisPubSubClient;
import com.calnelor.apollo.pubsub.redis.Type;
import com.calnelor.apollo.pubsub.rocketmq.RocketMQPubSubClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pulsar.client.api.PulsarClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生产者/消费者工厂: init() 按 pubsub.type 创建客户端, 生产者与消费者工厂共用
 */
public abstract class AbstractPubSubFactory<T> {
	private static final Logger log = LoggerFactory.getLogger(AbstractPubSubFactory.class);

	private static final Map<String, IClient> CLIENT_MAP = new ConcurrentHashMap<>();

	private final Map<String, T> pubSubMap = new ConcurrentHashMap<>();

	public void init() throws Exception {
		String type = PubsubConfig.getConfig().getProperty("pubsub.type", "pulsar");
		synchronized (CLIENT_MAP) {
			if (!CLIENT_MAP.containsKey(type)) {
				CLIENT_MAP.put(type, createClient(type));
				log.info("pubsub client {} created", type);
			}
		}
	}

	private IClient createClient(String type) throws Exception {
		PubsubConfig config = PubsubConfig.getConfig();
		switch (type) {
			case "pulsar":
				return new PulsarPubSubClient(PulsarClient.builder()
						.serviceUrl(config.getProperty("pubsub.pulsar.serviceUrl", "pulsar://localhost:6650")).build());
			case "rocketmq":
				return new RocketMQPubSubClient(new MQClient(config.getProperty("pubsub.rocketmq.endpoint"),
						config.getProperty("pubsub.rocketmq.accessKey"), config.getProperty("pubsub.rocketmq.secretKey")));
			case "redis":
				return new RedisPubSubClient(new RedisCacheManager(Type.valueOf(config.getProperty("pubsub.redis.type", "IN"))));
			default:
				throw new IllegalArgumentException("unknown pubsub.type: " + type);
		}
	}

	public Map<String, T> getPubSubMap() {
		return pubSubMap;
	}

	public Map<String, IClient> getClientMap() {
		return CLIENT_MAP;
	}
}
