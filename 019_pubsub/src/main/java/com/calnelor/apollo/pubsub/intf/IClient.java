package com.calnelor.apollo.pubsub.intf;

import java.util.Map;

/**
 * 消息中间件客户端(pulsar/rocketmq/redis)
 */
public interface IClient {

	IConsumer getConsumer(String subName, String topic, String... tags) throws Exception;

	IProducer getProducer(String topic, Map<String, String> parameterMap) throws Exception;

	void close() throws Exception;

	void shutdown() throws Exception;
}
