package com.calnelor.apollo.pubsub.abs;

import com.calnelor.apollo.pubsub.intf.IMessage;

public abstract class AbstractMessage<T> implements IMessage {

	private final T message;

	public AbstractMessage(T message) {
		this.message = message;
	}

	@Override
	public T getMessage() {
		return message;
	}
}
