/*
 * Serialises a SealedMessage to JSON and left-pushes it onto the Redis list named by the topic.
 * RedisConsumer pops from the other end of that list.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.abs.AbstractProducer;
import com.calnelor.apollo.pubsub.intf.IProducer;
import com.calnelor.apollo.utils.JacksonUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedisProducer extends AbstractProducer<RedisCacheManager> implements IProducer {

	private static final Logger log = LoggerFactory.getLogger(RedisProducer.class);

	public RedisProducer(RedisCacheManager producer) {
		super(producer);
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void send(String message) {
		// A blank topic means nothing is pushed. The message text is logged as an error instead.
		if (StringUtils.isNotBlank(getTopic())) {
			getProducer().lpush(getTopic(), message);
		} else {
			ApolloLoggerFactory.getFactory().loggerError(log, "RedisProducer'Topic can not be null:{}", message);
		}

	}

	@Override
	public void send(SealedMessage message) {
		// A null message is dropped without any log.
		if (null != message) {
			send(JacksonUtil.getInstance().toJson(message));
		}
	}

	@Override
	public void send(SealedMessage message, String tag) {
		// The tag is ignored, because a Redis list has no tag filtering.
		send(message);
	}

	

}
