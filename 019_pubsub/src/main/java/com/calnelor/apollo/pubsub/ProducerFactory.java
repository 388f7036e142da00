/*
 * Caches producers keyed by topic and parameter map, using the same scheme as the consumer side: a
 * producer is reused while connected, otherwise one is built by the client chosen by pubsub.type
 * and stored.
 */
package com.calnelor.apollo.pubsub;

import com.calnelor.apollo.config.PubsubConfig;
import com.calnelor.apollo.pubsub.abs.AbstractPubSubFactory;
import com.calnelor.apollo.pubsub.intf.IProducer;
import com.calnelor.apollo.pubsub.intf.IProducerFactory;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProducerFactory extends AbstractPubSubFactory<IProducer> implements IProducerFactory{
	
	private static final Logger log = LoggerFactory.getLogger(ProducerFactory.class);;

    private static ProducerFactory factory = new ProducerFactory();
    
    public static IProducerFactory getFactory(){
        return factory;
    }
    
    /**
     * Private, so the static instance from getFactory is the only one.
     */
    private ProducerFactory(){
    }
	
	@Override
	public IProducer getProducer(String topic, Map<String, String> parameterMap) throws Exception{
		// The map's text is appended with no separator, and a null map adds nothing, so topic
		// "janus_test" with null gives key "janus_test".
		String key = StringUtils.join(new Object[]{topic, parameterMap});
		IProducer producer = getPubSubMap().get(key);
		if (null == producer || !producer.isConnected()){
			// Locks on the interned key and checks again, so concurrent callers for one key build
			// at most one producer.
			synchronized (key.intern()) {
				producer = getPubSubMap().get(key);
				if (null == producer || !producer.isConnected()){
					producer = this.getClientMap()
							.get(PubsubConfig.getConfig().getProperty("pubsub.type", "pulsar"))
							.getProducer(topic, parameterMap);
					getPubSubMap().put(key, producer);
				}
				
			}
		}
		return producer;
	}
	
	
}
