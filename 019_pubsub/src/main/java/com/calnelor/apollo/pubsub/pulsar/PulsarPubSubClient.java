/*
 * Builds Pulsar consumers and producers from the wrapped PulsarClient and returns them inside the
 * PulsarConsumer and PulsarProducer adapters.
 */
package com.calnelor.apollo.pubsub.pulsar;

import com.calnelor.apollo.pubsub.abs.AbstractClient;
import com.calnelor.apollo.pubsub.intf.IClient;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.intf.IProducer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.PulsarClientException;

public class PulsarPubSubClient extends AbstractClient<PulsarClient> implements IClient {

	public PulsarPubSubClient(PulsarClient client) {
		super(client);
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public void shutdown() throws Exception {

	}

	@Override
	public IConsumer getConsumer(String subName, String topic, String... tags) throws PulsarClientException {
		// subscribe() is synchronous, so this blocks until the subscription exists or throws
		// PulsarClientException; the tags are not passed to Pulsar.
		Consumer pulsarConsumer = this.getClient().newConsumer().topic(topic).subscriptionName(subName).subscribe();
		IConsumer consumer = new PulsarConsumer(pulsarConsumer);
		return consumer;
	}

	@Override
	public IProducer getProducer(String topic, Map<String, String> paramterMap) throws PulsarClientException {
		// The parameter map is not read; every producer batches for at most 10 ms, fails a send
		// after 10 s, and blocks the sender instead of failing when its pending queue is full.
		Producer<byte[]> pro = this.getClient().newProducer().topic(topic).batchingMaxPublishDelay(10, TimeUnit.MILLISECONDS)
				.sendTimeout(10, TimeUnit.SECONDS).blockIfQueueFull(true).create();
		IProducer producer = new PulsarProducer(pro);
		return producer;
	}

}
