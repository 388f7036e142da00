/*
 * Reads messages from a Redis list whose key is the topic and parses each JSON entry into a
 * SealedMessage. The batch receive calls the single receive repeatedly until it has enough
 * messages or the list runs dry.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.abs.AbstractConsumer;
import com.calnelor.apollo.pubsub.intf.IMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class RedisConsumer extends AbstractConsumer<RedisCacheManager,SealedMessage>{
	
	public RedisConsumer(RedisCacheManager consumer) {
		super(consumer);
	}

	@Override
	public void unsubscribe() throws Exception {
		
	}

	@Override
	public IMessage reveive() throws Exception {
		return null;
	}

	@Override
	public SealedMessage receive(int batchSize, TimeUnit timeUnit) {
		SealedMessage sealedMessage = null;
		// Pops from the right (tail) of the list. RedisProducer pushes to the left, so messages
		// come out first in, first out. The batchSize and timeUnit arguments are not used. A
		// missing or blank entry gives null.
		String msg = this.getConsumer().rpop(this.getTopic());
		if(StringUtils.isNotBlank(msg)){
			sealedMessage = JacksonUtil.getInstance().fromJson(msg, SealedMessage.class);
		}
		return sealedMessage;
	}

	@Override
	public List<SealedMessage> receive(int batchSize, int seconds) {
		List<SealedMessage> list = new ArrayList<SealedMessage>();
		// Stops at the first empty pop, so this returns at most batchSize messages and never null.
		// For example, batchSize 3 with 2 entries queued returns those 2; an empty list returns an
		// empty ArrayList.
		for (int i = 0; i < batchSize; i++) {
			SealedMessage sealedMessage = receive(500,TimeUnit.MICROSECONDS);
			if (sealedMessage == null) {
				break;
			}
			list.add(sealedMessage);
		}
		return list;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void acknowledge(IMessage message) throws Exception {
		
	}

	@Override
	public void acknowledge(SealedMessage sealedMessage) {
		
	}

	@Override
	public void acknowledge(List list) {
		
	}
}
