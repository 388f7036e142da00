/*
 * Wraps a Pulsar client Message in AbstractMessage and serves as the message type parameter of
 * RocketMQConsumer.
 */
package com.calnelor.apollo.pubsub.rocketmq;

import com.calnelor.apollo.pubsub.abs.AbstractMessage;

import org.apache.pulsar.client.api.Message;

public class RocketMQMessage extends AbstractMessage<Message>{

	public RocketMQMessage(Message message) {
		super(message);
	}

}
