/*
 * Hands out one cached IConsumer per subscription, topic and tag set through a static instance. A
 * cached consumer is reused while it reports connected; otherwise the client registered under the
 * pubsub.type setting (default "pulsar") builds a new one, which replaces the map entry.
 */
package com.calnelor.apollo.pubsub;

import com.calnelor.apollo.config.PubsubConfig;
import com.calnelor.apollo.pubsub.abs.AbstractPubSubFactory;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.intf.IConsumerFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerFactory extends AbstractPubSubFactory<IConsumer> implements IConsumerFactory{
	private static final Logger log = LoggerFactory.getLogger(ConsumerFactory.class);;

    private static ConsumerFactory factory = new ConsumerFactory();
    
    public static IConsumerFactory getFactory(){
        return factory;
    }
	
	@Override
	public IConsumer getConsumer(String subName, String topic, String... tags) throws Exception {
		// Example: topic "t", subName "s", tags {"a","b"} gives "ts" + "a_b" = "tsa_b"; with no
		// tags nothing is appended.
		String key = StringUtils.join(new String[]{topic, subName}) + 
                StringUtils.join(tags,"_");
		IConsumer consumer = getPubSubMap().get(key);
		if (null == consumer || !consumer.isConnected()){
			// Interned so equal keys lock the same object; the re-read inside stops two threads
			// from both building a consumer for one key.
			synchronized (key.intern()) {
				consumer = getPubSubMap().get(key);
				if (null == consumer || !consumer.isConnected()){
					consumer = this.getClientMap()
							.get(PubsubConfig.getConfig().getProperty("pubsub.type", "pulsar"))
							.getConsumer(subName, topic, tags);
					getPubSubMap().put(key, consumer);
				}
				
			}
		}
		return consumer;
	}
}
