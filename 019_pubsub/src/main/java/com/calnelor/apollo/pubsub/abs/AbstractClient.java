package com.calnelor.apollo.pubsub.abs;

public abstract class AbstractClient<C> {

	private final C client;

	public AbstractClient(C client) {
		this.client = client;
	}

	public C getClient() {
		return client;
	}
}
