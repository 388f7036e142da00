/*
 * Wraps a Pulsar Producer and publishes either plain strings or SealedMessage objects serialized
 * to JSON. Each send is asynchronous, so the method returns at once. The outcome is only logged
 * when the future completes, and failures never reach the caller.
 */
package com.calnelor.apollo.pubsub.pulsar;

import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.abs.AbstractProducer;
import com.calnelor.apollo.pubsub.intf.IProducer;
import com.calnelor.apollo.utils.JacksonUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pulsar.client.api.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulsarProducer extends AbstractProducer<Producer> implements IProducer {

	private static final Logger log = LoggerFactory.getLogger(PulsarProducer.class);

	public PulsarProducer(Producer producer) {
		super(producer);
	}

	@Override
	public boolean isConnected() {
		return getProducer().isConnected();
	}

	@Override
	public void send(String message) {
		// Null, empty or whitespace-only strings are dropped without sending or logging.
		if (StringUtils.isNotBlank(message)) {
			// Encodes with the platform default charset; exceptionally returns null, so a failed
			// send is logged and swallowed.
			getProducer().sendAsync(message.getBytes()).thenAccept(
					msgId -> ApolloLoggerFactory.getFactory().loggerInfo(
							log, "Message: {} successfully sent: {}", message, msgId
					)
			).exceptionally(ex -> {
				log.error("Message: {} failed to send", message, ex);
				return null;
			});
		}
	}

	@Override
	public void send(SealedMessage message) {
		if (null != message) {
			// A null message is skipped; otherwise the JSON form is sent and the header's message
			// ID is used in both log lines.
			getProducer().sendAsync(JacksonUtil.getInstance().toJson(message).getBytes()).thenAccept(
					msgId -> ApolloLoggerFactory.getFactory().loggerInfo(
							log, "Message with ID: {} successfully sent: {}", message.getHeader().getMsgId() ,msgId
					)
			).exceptionally(ex -> {
				log.error("Message with ID: {} failed to send", message.getHeader().getMsgId(), ex);
				return null;
			});
		}
	}

	/**
	 * The tag argument is not used; the call behaves exactly like send(SealedMessage).
	 */
	@Override
	public void send(SealedMessage message, String tag) {
		// TODO : 不处理

		send(message);

	}
}
