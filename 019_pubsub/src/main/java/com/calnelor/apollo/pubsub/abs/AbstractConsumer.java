package com.calnelor.apollo.pubsub.abs;

import com.calnelor.apollo.pubsub.intf.IConsumer;

public abstract class AbstractConsumer<C, M> implements IConsumer {

	private final C consumer;

	private String topic;

	public AbstractConsumer(C consumer) {
		this.consumer = consumer;
	}

	public C getConsumer() {
		return consumer;
	}

	public String getTopic() {
		return topic;
	}

	@Override
	public void setTopic(String topic) {
		this.topic = topic;
	}
}
