package com.calnelor.apollo.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

/**
 * 需要本机 Redis（localhost:6379）与 memcached（localhost:11211）
 */
class CacheClientsTest {

    private final String id = UUID.randomUUID().toString().substring(0, 8);

    private SealedMessage message(String userId, String requestName, Map<String, String> others) {
        return new SealedMessage(new SealedMessage.Header(userId, requestName, others), new SealedMessage.Payload("p"));
    }

    @Test
    void expressMessagesArePublishedByDestinationRule() throws Exception {
        RedisClient client = RedisClient.getInstance();
        String sender = "a" + id, b = "b" + id, c = "c" + id;
        client.putMap(sender + "push", "[{\"tenant\":\"T1\",\"des_UserID\":\"" + b + "\",\"des_ServiceCode\":\"push\",\"des_Inverse\":\"1\"}]", Type.OUT);
        BlockingQueue<String> channels = new LinkedBlockingQueue<>();
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                channels.add(channel);
            }
        };
        new Thread(() -> client.subscribe(Type.OUT, 1, listener, b + "Pub", c + "Pub")).start();
        Thread.sleep(500);

        String[][] cases = {{"T1", null}, {"T2", null}, {"T2", "1"}};
        for (String[] tenantAndBroadcast : cases) {
            Map<String, String> others = new HashMap<>();
            others.put("flag_eight_hundred_mile_express", "1");
            others.put(sender + "push", "[\"" + b + "##push\",\"" + c + "##push\"]");
            others.put("tenant", tenantAndBroadcast[0]);
            if (tenantAndBroadcast[1] != null) {
                others.put("broadcastany", tenantAndBroadcast[1]);
            }
            client.lpush(message(sender, "push", others), Type.IN);
        }
        // T1 匹配规则：只发 b；T2 不匹配且不广播：不发；T2 广播：发全部目标
        assertEquals(b + "Pub", channels.poll(5, TimeUnit.SECONDS));
        assertEquals(Set.of(b + "Pub", c + "Pub"), Set.of(channels.poll(5, TimeUnit.SECONDS), channels.poll(5, TimeUnit.SECONDS)));
        assertNull(channels.poll(300, TimeUnit.MILLISECONDS));
        listener.unsubscribe();
        client.removeMap(sender + "push", Type.OUT);
    }

    @Test
    void queuedMessagesAreSavedByRequestNameAndOutMessagesByUser() {
        RedisClient client = RedisClient.getInstance();
        SealedMessage in = message("u" + id, "req" + id, new HashMap<>());
        client.lpush(in, Type.IN);
        assertEquals(in.getHeader().getMsgId(), client.brpop("req" + id, Type.IN).getHeader().getMsgId());

        SealedMessage out = message("u" + id, "req" + id, new HashMap<>());
        client.lpush(out, Type.OUT);
        List<SealedMessage> popped = client.brpop(Type.OUT, "u" + id + "Out");
        assertEquals(out.getHeader().getMsgId(), popped.get(0).getHeader().getMsgId());
    }

    @Test
    void skippedRequestsArePushedWithoutFailure() {
        // clientUploadFile、keepAlived 不入队，也不算失败
        assertTrue(RedisClient.getInstance().lpush(message("u" + id, "keepAlived", new HashMap<>()), Type.IN));
        assertTrue(ClusterRedisClient.getInstance().lpush(message("u" + id, "clientUploadFile", new HashMap<>())));
    }

    @Test
    void expressMessageFailsWhenEveryRedisIsDown() {
        Map<String, String> others = new HashMap<>();
        others.put("flag_eight_hundred_mile_express", "1");
        others.put("a" + id + "push", "[\"b" + id + "##push\"]");
        RedisClient client = RedisClient.getInstance();
        ClusterRedisClient cluster = ClusterRedisClient.getInstance();
        JedisPool out = RedisClient.JEDIS_POOL_OUT, outTmp = RedisClient.JEDIS_POOL_OUT_TMP;
        JedisPool[] pools = ClusterRedisClient.jedisPools;
        JedisPool down = new JedisPool("localhost", 1);
        RedisClient.JEDIS_POOL_OUT = RedisClient.JEDIS_POOL_OUT_TMP = down;
        ClusterRedisClient.jedisPools = new JedisPool[]{down, down, down, down};
        try {
            assertFalse(client.lpush(message("a" + id, "push", others), Type.IN));
            assertFalse(cluster.lpush(message("a" + id, "push", others)));
        } finally {
            RedisClient.JEDIS_POOL_OUT = out;
            RedisClient.JEDIS_POOL_OUT_TMP = outTmp;
            ClusterRedisClient.jedisPools = pools;
            down.close();
        }
    }

    @Test
    void warnKeysUpToScoreAreReturnedOnce() {
        RedisWarnClient client = RedisWarnClient.getInstance();
        client.zadd("warn" + id, 10, "a", "b");
        client.zadd("warn" + id, 90, "c");
        assertEquals(Set.of("a", "b"), client.getKeys("warn" + id, 50));
        assertEquals(Set.of("c"), client.getKeys("warn" + id, 100));
        assertEquals(Set.of(), client.getKeys("warn" + id, 100));
    }

    @Test
    void memcacheKeepsInAndOutApart() {
        MemcacheClient client = MemcacheClient.getInstance();
        client.set("k" + id, "in", Type.IN);
        client.set("k" + id, "out", Type.OUT);
        assertEquals("in", client.get("k" + id, Type.IN));
        assertEquals("out", client.get("k" + id, Type.OUT));
        client.delete("k" + id, Type.OUT);
        assertEquals("in", client.get("k" + id, Type.IN));
        assertNull(client.get("k" + id, Type.OUT));
        client.delete("k" + id);
    }
}
