package com.calnelor.apollo.cache;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.JedisPubSub;

/**
 * 示例：RedisClient、ClusterRedisClient、RedisWarnClient、MemcacheClient 对本机 Redis、memcached
 * （redis.properties、memcached.properties）
 */
public class CacheExample {

    public static void main(String[] args) throws Exception {
        redisClient();
        clusterRedisClient();
        redisWarnClient();
        memcacheClient();
        // 批量保存线程、连接池线程不会自行结束
        System.exit(0);
    }

    static void redisClient() throws Exception {
        RedisClient client = RedisClient.getInstance();
        // 路由规则：tenant=T1 的 invoicePush 只发给 userB
        client.putMap("userAinvoicePush", "[{\"tenant\":\"T1\",\"des_UserID\":\"userB\",\"des_ServiceCode\":\"invoicePush\",\"des_Inverse\":\"1\"}]", Type.OUT);
        Listener listener = new Listener(3);
        new Thread(() -> client.subscribe(Type.OUT, 1, listener, "userBPub", "userCPub")).start();
        Thread.sleep(500);
        client.lpush(express("userA", "T1", false, "userB", "userC"), Type.IN);
        // 规则不符且 broadcastany：发给全部目标
        client.lpush(express("userA", "T2", true, "userB", "userC"), Type.IN);
        listener.await();

        // 非及时消息：IN 进批量保存线程，按 requestName 写入列表；OUT 直接写入 <userId>Out
        client.lpush(message("userA", "settlementUpload", new HashMap<>()), Type.IN);
        System.out.println("RedisClient brpop settlementUpload: " + client.brpop("settlementUpload", Type.IN));
        client.lpush(message("userA", "settlementUpload", new HashMap<>()), Type.OUT);
        System.out.println("RedisClient brpop userAOut: " + client.brpop(Type.OUT, "userAOut"));

        System.out.println("RedisClient getByKey rule: " + client.getByKey("userAinvoicePush", Type.OUT));
        client.removeMap("userAinvoicePush", Type.OUT);
        client.putWithScore("invoicePush", "m1");
        client.putWithScore("invoicePush", "m2");
        client.increaseScore("invoicePush", "m2");
        System.out.println("RedisClient score 1: " + client.getMsgIdByScore("invoicePush", 1) + ", score 2: " + client.getMsgIdByScore("invoicePush", 2));
        client.removeByScore("invoicePush", 1);
        System.out.println("RedisClient score 1 after removeByScore: " + client.getMsgIdByScore("invoicePush", 1));
        client.delMapByKey("invoicePush_Key", Type.OUT);
        client.expire("userAsession", "{\"login\":true}", 60);
        System.out.println("RedisClient expire/getByKey: " + client.getByKey("userAsession", Type.OUT));
    }

    static void clusterRedisClient() throws Exception {
        ClusterRedisClient client = ClusterRedisClient.getInstance();
        client.putMap("userXinvoicePush", "[{\"tenant\":\"T1\",\"des_UserID\":\"userY\",\"des_ServiceCode\":\"invoicePush\",\"des_Inverse\":\"1\"}]");
        Listener listener = new Listener(1);
        new Thread(() -> client.subscribe(0, listener, "userYPub", "userZPub")).start();
        Thread.sleep(500);
        client.lpush(express("userX", "T1", false, "userY", "userZ"));
        listener.await();

        client.lpush(message("userX", "clusterUpload", new HashMap<>()));
        System.out.println("ClusterRedisClient brpop clusterUpload: " + client.brpop("clusterUpload"));
        client.removeMap("userXinvoicePush");
        // redis.host1..4 都是本机这一个 Redis：每个节点各加1分
        client.putWithScore("clusterPush", "m1");
        client.increaseScore("clusterPush", "m1");
        System.out.println("ClusterRedisClient score 5: " + client.getMsgIdByScore("clusterPush", 5));
        client.removeByScore("clusterPush", 5);
        client.expire("userXsession", "on", 60);
        System.out.println("ClusterRedisClient expire/getByKey: " + client.getByKey("userXsession"));
    }

    static void redisWarnClient() {
        RedisWarnClient client = RedisWarnClient.getInstance();
        client.zadd("warnSet", 10, "a", "b");
        client.zadd("warnSet", 90, "c");
        System.out.println("RedisWarnClient getKeys score<=50: " + client.getKeys("warnSet", 50) + ", then <=100: " + client.getKeys("warnSet", 100));
    }

    static void memcacheClient() {
        MemcacheClient client = MemcacheClient.getInstance();
        client.set("invoice", "62654544", Type.IN);
        client.set("invoice", "62654545", Type.OUT);
        System.out.println("MemcacheClient get IN: " + client.get("invoice", Type.IN) + ", OUT: " + client.get("invoice", Type.OUT));
        client.setSession("session1", "userA", 60000L);
        System.out.println("MemcacheClient getSession: " + client.getSession("session1") + ", keys: " + client.getAllKeys());
        client.delete("invoice", Type.IN);
        client.delete("invoice", Type.OUT);
        client.delete("session1");
        System.out.println("MemcacheClient after delete: " + client.get("invoice", Type.IN) + ", " + client.getSession("session1"));
    }

    static SealedMessage express(String userId, String tenant, boolean broadcast, String... destinations) {
        Map<String, String> others = new HashMap<>();
        others.put("flag_eight_hundred_mile_express", "1");
        others.put(userId + "invoicePush", "[\"" + String.join("##invoicePush\",\"", destinations) + "##invoicePush\"]");
        others.put("tenant", tenant);
        if (broadcast) {
            others.put("broadcastany", "1");
        }
        return message(userId, "invoicePush", others);
    }

    static SealedMessage message(String userId, String requestName, Map<String, String> others) {
        return new SealedMessage(new SealedMessage.Header(userId, requestName, others), new SealedMessage.Payload("{\"invoiceNo\":\"62654544\"}"));
    }

    /**
     * 打印收到的发布消息，收满后退订
     */
    static class Listener extends JedisPubSub {
        private final CountDownLatch latch;

        Listener(int count) {
            latch = new CountDownLatch(count);
        }

        @Override
        public void onMessage(String channel, String message) {
            System.out.println("subscribe " + channel + ": " + message);
            latch.countDown();
        }

        void await() throws InterruptedException {
            latch.await(10, TimeUnit.SECONDS);
            unsubscribe();
        }
    }
}
