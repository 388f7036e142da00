/*
 * Adapts a Pulsar consumer to the project's consumer interface, handing out raw messages wrapped
 * as PulsarMessage or payloads decoded from JSON into SealedMessage. The timed receive decodes and
 * acknowledges in one step, and negatively acknowledges on failure so Pulsar redelivers; the list
 * receive builds on it.
 */
package com.calnelor.apollo.pubsub.pulsar;

import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.abs.AbstractConsumer;
import com.calnelor.apollo.pubsub.intf.IMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.PulsarClientException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulsarConsumer extends AbstractConsumer<Consumer, PulsarMessage> {

	private static final Logger log = LoggerFactory.getLogger(PulsarConsumer.class);

	public PulsarConsumer(Consumer consumer) {
		super(consumer);
	}

	@Override
	public void unsubscribe() throws PulsarClientException {
		getConsumer().unsubscribe();
	}

	@Override
	public PulsarMessage reveive() throws Exception {
		Message msg = getConsumer().receive();
		PulsarMessage message = new PulsarMessage(msg);
		return message;
	}


	@Override
	public SealedMessage receive(int i, TimeUnit timeUnit) {
		SealedMessage sealedMessage = null;
		Message msg = null;
		try {
			// Pulsar returns null when the timeout passes, so the method then returns null.
			msg = getConsumer().receive(i, timeUnit);
			if (null != msg) {
				// Decoding comes before the acknowledge, so a payload that fails to parse is
				// negatively acknowledged rather than acknowledged.
				sealedMessage = JacksonUtil.getInstance().fromJson(new String(msg.getData()), SealedMessage.class);
				getConsumer().acknowledge(msg);
			}
		} catch (Exception e) {
			ApolloLoggerFactory.getFactory().loggerError(log, ErrorUtil.getStackMsg(e));
			if (null != msg)
				getConsumer().negativeAcknowledge(msg);
		}
		return sealedMessage;
	}

	// Ignores the arguments and polls a single message for up to 500 microseconds.
	@Override
	public List<SealedMessage> receive(int i, int seconds) {
		SealedMessage sealedMessage = receive(500, TimeUnit.MICROSECONDS);
		// Callers get an empty list, never null, when nothing arrived.
		return null == sealedMessage ? Collections.emptyList() : Collections.singletonList(sealedMessage);
	}

	@Override
	public boolean isConnected() {
		return getConsumer().isConnected();
	}

	@Override
	public void acknowledge(IMessage message) {
		// The cast requires that the IMessage wraps a Pulsar Message.
		Message pulsarMessage = (Message) message.getMessage();
		// Parsed only to get the message id for logging; it runs outside the try, so a parse error
		// reaches the caller and no negative acknowledge is sent.
		SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson(new String(pulsarMessage.getData()), SealedMessage.class);
		try {
			// The success log runs only if the future completes normally.
			getConsumer().acknowledgeAsync(pulsarMessage).thenAccept(msg -> {
						ApolloLoggerFactory.getFactory().loggerInfo(
								log, "acked successfully with id: {}", sealedMessage.getHeader().getMsgId());
					}
			);
		} catch (Exception e) {
			ApolloLoggerFactory.getFactory().loggerError(
					log, "{} acked exception: {}", sealedMessage.getHeader().getMsgId(), ErrorUtil.getStackMsg(e));
			getConsumer().negativeAcknowledge(pulsarMessage);
		}
	}

	@Override
	public void acknowledge(SealedMessage sealedMessage) {
		return ;
	}

	@Override
	public void acknowledge(List list) {
		return;
	}
}
