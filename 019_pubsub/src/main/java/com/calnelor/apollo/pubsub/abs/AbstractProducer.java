package com.calnelor.apollo.pubsub.abs;

public abstract class AbstractProducer<P> {

	private final P producer;

	private String topic;

	public AbstractProducer(P producer) {
		this.producer = producer;
	}

	public P getProducer() {
		return producer;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
}
