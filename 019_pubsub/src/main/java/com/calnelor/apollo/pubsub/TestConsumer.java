/*
 * Polls topic "janus_test" forever under each subscription name in the list. For each name it
 * drains messages until a receive comes back empty, then prints each message's payload object and
 * creation time.
 */
package com.calnelor.apollo.pubsub;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.intf.IConsumerFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TestConsumer {

	public static void main(String[] args) throws Exception {
		IConsumerFactory factory = ConsumerFactory.getFactory();
		factory.init();
		List<String> idList = new ArrayList<>();
		idList.add("GID_SJ_INTE");
		while (true){
		for (String id : idList) {
			// URLEncoder turns each "|" into "%7C", so the tag is "test1%7C%7Ctest2"; the factory
			// hands back its cached consumer while that consumer is connected.
			IConsumer consumer = factory.getConsumer(id, "janus_test", URLEncoder.encode("test1||test2"));
			int i = 0;
			while (true) {
				List<SealedMessage> sealedMessageList = consumer.receive(10,200);
				// move on to the next subscription once nothing more is received
				if (!CollectionUtils.isNotEmpty(sealedMessageList)){
					break;
				}
				for (SealedMessage sealedMessage : sealedMessageList) {
					if (null != sealedMessage) {
						System.out.println(id + "~~~~~~~~~~~~~~~~~" + sealedMessage.getPayload().getObj() + "``````````````" + sealedMessage.getHeader().getCreateTime());
					}
				}
			}
		}
	}
	}
}
