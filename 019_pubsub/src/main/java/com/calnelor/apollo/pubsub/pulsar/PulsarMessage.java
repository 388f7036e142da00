/*
 * Adapts a raw Pulsar Message to the project's message type by passing it to AbstractMessage.
 */
package com.calnelor.apollo.pubsub.pulsar;

import com.calnelor.apollo.pubsub.abs.AbstractMessage;

import org.apache.pulsar.client.api.Message;

public class PulsarMessage extends AbstractMessage<Message> {

	public PulsarMessage(Message message) {
		super(message);
	}

}
