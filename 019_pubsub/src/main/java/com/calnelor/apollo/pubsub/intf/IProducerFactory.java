package com.calnelor.apollo.pubsub.intf;

import java.util.Map;

public interface IProducerFactory {

	void init() throws Exception;

	IProducer getProducer(String topic, Map<String, String> parameterMap) throws Exception;
}
