package com.calnelor.apollo.pubsub.intf;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface IConsumer {

	void setTopic(String topic);

	void unsubscribe() throws Exception;

	IMessage reveive() throws Exception;

	SealedMessage receive(int batchSize, TimeUnit timeUnit);

	List<SealedMessage> receive(int batchSize, int seconds);

	boolean isConnected();

	void acknowledge(IMessage message) throws Exception;

	void acknowledge(SealedMessage sealedMessage);

	void acknowledge(List list);
}
