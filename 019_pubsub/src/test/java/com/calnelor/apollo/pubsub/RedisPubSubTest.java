package com.calnelor.apollo.pubsub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.redis.RedisCacheManager;
import com.calnelor.apollo.pubsub.redis.Type;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * pubsub.type=redis (src/test/resources), needs Redis on localhost:6379
 */
class RedisPubSubTest {

    private final String topic = "pubsub_test_" + UUID.randomUUID();

    @Test
    void producerMessageReachesConsumer() throws Exception {
        ProducerFactory.getFactory().init();
        ConsumerFactory.getFactory().init();
        SealedMessage message = new SealedMessage(new SealedMessage.Header("user1", "settlementUpload", new HashMap<>()),
                new SealedMessage.Payload("hello"));
        ProducerFactory.getFactory().getProducer(topic, null).send(message, "");

        IConsumer consumer = ConsumerFactory.getFactory().getConsumer("GID_TEST", topic);
        SealedMessage received = consumer.receive(1, TimeUnit.SECONDS);
        assertEquals(message.getHeader().getMsgId(), received.getHeader().getMsgId());
        assertEquals("hello", received.getPayload().getObj());
        consumer.acknowledge(received);
        assertNull(consumer.receive(1, TimeUnit.SECONDS));
    }

    @Test
    void lockIsHeldUntilReleasedByItsOwner() {
        RedisCacheManager manager = new RedisCacheManager(Type.IN);
        String key = topic + "_lock";
        assertTrue(manager.tryGetLock(key, "a", 5));
        assertFalse(manager.tryGetLock(key, "b", 5));
        assertFalse(manager.releaseDistributedLock(key, "b"));
        assertTrue(manager.releaseDistributedLock(key, "a"));
        assertTrue(manager.tryGetLock(key, "b", 5));
        manager.releaseDistributedLock(key, "b");
        manager.destroy();
    }

    @Test
    void blockingPopReachesAnItemOnAnotherNode() {
        RedisCacheManager manager = new RedisCacheManager(Type.IN);
        // a second node: db 1 of the same Redis
        JedisPool[] pools = {manager.getJedisPools()[0], new JedisPool(new JedisPoolConfig(), "localhost", 6379, 2000, null, 1)};
        manager.setJedisPools(pools);
        manager.setM(2);
        String key = topic + "_list";
        try (Jedis jedis = pools[1].getResource()) {
            jedis.lpush(key, "m1");
        }
        assertEquals("m1", assertTimeoutPreemptively(Duration.ofSeconds(20), () -> manager.brpop(key)));
        manager.destroy();
    }

    @Test
    void batchReceiveReturnsUpToBatchSizeMessagesAndNoNull() throws Exception {
        ProducerFactory.getFactory().init();
        ConsumerFactory.getFactory().init();
        IConsumer consumer = ConsumerFactory.getFactory().getConsumer("GID_BATCH", topic);
        assertTrue(consumer.receive(10, 1).isEmpty());
        for (String p : new String[]{"m1", "m2", "m3"}) {
            ProducerFactory.getFactory().getProducer(topic, null).send(
                    new SealedMessage(new SealedMessage.Header("user1", "settlementUpload", new HashMap<>()), new SealedMessage.Payload(p)), "");
        }
        List<SealedMessage> got = consumer.receive(2, 1);
        assertEquals(2, got.size());
        assertEquals("m1", got.get(0).getPayload().getObj());
        assertEquals("m2", got.get(1).getPayload().getObj());
        assertEquals("m3", consumer.receive(10, 1).get(0).getPayload().getObj());
    }

}
