package com.calnelor.apollo.pubsub.intf;

import com.calnelor.apollo.msg.SealedMessage;

public interface IProducer {

	void setTopic(String topic);

	boolean isConnected();

	void send(String message);

	void send(SealedMessage message);

	void send(SealedMessage message, String tag);
}
