/*
 * Wraps an Aliyun MQClient and builds consumers and producers from it. The instance id is read
 * from the pubsub.instanceId property of PubsubConfig whenever it is needed.
 */
package com.calnelor.apollo.pubsub.rocketmq;

import com.aliyun.mq.http.MQClient;
import com.aliyun.mq.http.MQConsumer;
import com.aliyun.mq.http.MQProducer;
import com.calnelor.apollo.config.PubsubConfig;
import com.calnelor.apollo.pubsub.abs.AbstractClient;
import com.calnelor.apollo.pubsub.intf.IClient;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.intf.IProducer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 阿里云客户端工厂
 */
public class RocketMQPubSubClient extends AbstractClient<MQClient> implements IClient {

	public RocketMQPubSubClient(MQClient client){
		super(client);
	}

	@Override
	public IConsumer getConsumer(String subName, String topic,String... tags) {
		MQConsumer mqConsumer = null;
		// With no tags, the consumer is created without an instance id or tag filter. Otherwise
		// the instance id and only the first tag are passed, and any extra tags are ignored.
		// Unlike the producer, the returned consumer is not given a topic.
		if(null == tags || tags.length == 0) {
			mqConsumer = this.getClient().getConsumer(topic, subName);
		}else{
			mqConsumer = this.getClient().getConsumer(PubsubConfig.getConfig().getProperty("pubsub.instanceId"), topic, subName,tags[0]);
		}
		IConsumer consumer = new RocketMQConsumer(mqConsumer);
		return consumer;
	}

	@Override
	public IProducer getProducer(String topic, Map<String, String> parameterMap) {
		MQProducer mqProducer = null;
		// A blank instance id selects the producer overload that takes only the topic.
		if(StringUtils.isNotBlank(PubsubConfig.getConfig().getProperty("pubsub.instanceId"))){
			mqProducer = this.getClient().getProducer(PubsubConfig.getConfig().getProperty("pubsub.instanceId"), topic);
		}else{
			mqProducer = this.getClient().getProducer(topic);
		}
		IProducer producer = new RocketMQProducer(mqProducer);
		producer.setTopic(topic);
		return producer;
	}

	@Override
	public void close() throws Exception {
		// Closing the shared MQClient affects every consumer and producer created from it.
		this.getClient().close();
	}

	@Override
	public void shutdown() throws Exception {
		// Does the same as close.
		this.getClient().close();
	}

}
