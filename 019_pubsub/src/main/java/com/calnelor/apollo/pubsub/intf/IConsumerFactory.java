package com.calnelor.apollo.pubsub.intf;

public interface IConsumerFactory {

	void init() throws Exception;

	IConsumer getConsumer(String subName, String topic, String... tags) throws Exception;
}
