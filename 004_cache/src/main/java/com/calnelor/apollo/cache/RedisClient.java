/*
 * Wraps Redis messaging over four Jedis pools: an IN pair and an OUT pair, each with a primary
 * (index 1) and a secondary (index 2). getInstance builds one shared pool config and the pools,
 * then creates the instance, whose constructor starts a background thread that drains the
 * per-request-name queues in CACHEMAP into IN Redis lists through one pipelined MULTI/EXEC per
 * cycle. lpush routes each message in one of three ways: it pushes OUT messages straight to a
 * per-user list, queues other messages in CACHEMAP, or publishes flagged messages to
 * per-destination channels on OUT Redis. The key/value helpers write to both pools of a type and
 * read with fallback, and ruleMap caches routing rules that it reads back through getByKey.
 */
package com.calnelor.apollo.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.calnelor.apollo.config.RedisConfig;
import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.logger.ApolloEmailFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadInterface;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.RequestNameUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import net.sourceforge.sizeof.SizeOf;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

/**
 * Redis操作封装类
 *
 */
public class RedisClient {

    static volatile ReentrantLock lock = new ReentrantLock();

    /**
     * Per-request-name queues of serialized messages that wait for the batch thread; ylpush fills
     * them for non-OUT types, and the thread LPUSHes each value to a Redis list named by the
     * request name. Values from a failed save are appended back at the tail, so their order
     * relative to newer values can change.
     */
    public static ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> CACHEMAP = new ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>();

    private static Logger logger = LoggerFactory.getLogger(RedisClient.class);

    /**
     * Read once when the class loads; getInstance wires hosts 1 and 2 to the IN primary and
     * secondary, and hosts 3 and 4 to the OUT primary and secondary.
     */
    static String REDIS_HOST1 = RedisConfig.getConfig().getProperty("redis.host1");
    static int REDIS_PORT1 = RedisConfig.getConfig().getIntProperty("redis.port1");

    static String REDIS_HOST2 = RedisConfig.getConfig().getProperty("redis.host2");
    static int REDIS_PORT2 = RedisConfig.getConfig().getIntProperty("redis.port2");

    static String REDIS_HOST3 = RedisConfig.getConfig().getProperty("redis.host3");
    static int REDIS_PORT3 = RedisConfig.getConfig().getIntProperty("redis.port3");

    static String REDIS_HOST4 = RedisConfig.getConfig().getProperty("redis.host4");
    static int REDIS_PORT4 = RedisConfig.getConfig().getIntProperty("redis.port4");

    /**
     * A single config object is passed to all four pools, but each pool enforces its own limits,
     * so redis.max_active caps each pool separately rather than the total.
     */
    static JedisPoolConfig POOL_CONFIG = new JedisPoolConfig();

    /**
     * The plain fields are the index-1 primaries and the _TMP fields the index-2 secondaries; they
     * stay null until getInstance runs, and a null pool yields a null connection from getJedis.
     */
    static JedisPool JEDIS_POOL_IN = null;
    static JedisPool JEDIS_POOL_OUT = null;

    static JedisPool JEDIS_POOL_IN_TMP = null;
    static JedisPool JEDIS_POOL_OUT_TMP = null;

    private static RedisClient client;

    /**
     * 获取单例
     *
     * @return Redis操作对象
     */
    public static RedisClient getInstance() {
        // The pool setup runs only while client is null and inside the class lock, so the pools
        // are built once; client is assigned last, so the batch thread it starts already finds the
        // pools in place.
        if (null == client) {
            synchronized (RedisClient.class) {
                if (null == client) {
                    POOL_CONFIG.setBlockWhenExhausted(true);
                    POOL_CONFIG.setMaxIdle(RedisConfig.getConfig().getIntProperty("redis.max_idle"));
                    POOL_CONFIG.setMaxTotal(RedisConfig.getConfig().getIntProperty("redis.max_active"));
                    POOL_CONFIG.setMaxWaitMillis(RedisConfig.getConfig().getIntProperty("redis.max_wait"));
                    // Minimum idle is fixed at 20 whatever the config says; every 30 s the evictor
                    // tests up to 10 idle connections and drops those idle for more than 60 s,
                    // while still keeping the minimum.
                    POOL_CONFIG.setMinIdle(20);

                    POOL_CONFIG.setTestOnBorrow(RedisConfig.getConfig().getBooleanProperty("redis.test_on_borrow", true));
                    POOL_CONFIG.setTestOnReturn(true);
                    POOL_CONFIG.setTestWhileIdle(true);
                    POOL_CONFIG.setTimeBetweenEvictionRunsMillis(30000);
                    POOL_CONFIG.setNumTestsPerEvictionRun(10);
                    POOL_CONFIG.setMinEvictableIdleTimeMillis(60000);

                    // 10000 is the connection and socket timeout in milliseconds, and the same
                    // redis.auth password is used for all four servers.
                    JEDIS_POOL_IN = new JedisPool(POOL_CONFIG, REDIS_HOST1,
                            REDIS_PORT1, 10000, RedisConfig.getConfig().getProperty("redis.auth"));
                    JEDIS_POOL_IN_TMP = new JedisPool(POOL_CONFIG, REDIS_HOST2,
                            REDIS_PORT2, 10000, RedisConfig.getConfig().getProperty("redis.auth"));
                    JEDIS_POOL_OUT = new JedisPool(POOL_CONFIG, REDIS_HOST3,
                            REDIS_PORT3, 10000, RedisConfig.getConfig().getProperty("redis.auth"));
                    JEDIS_POOL_OUT_TMP = new JedisPool(POOL_CONFIG, REDIS_HOST4,
                            REDIS_PORT4, 10000, RedisConfig.getConfig().getProperty("redis.auth"));

                    client = new RedisClient();
                }
            }
        }
        return client;
    }

    private RedisClient() {

        // Each cycle borrows an IN connection (primary first, then secondary), opens a pipeline
        // inside MULTI, and drains every non-empty queue into it. If no connection is available,
        // the call on the null connection throws before anything is polled, so nothing is lost.
        ApolloThreadInterface threadInterface = new ApolloThread() {
            public Object call() {
				Thread.currentThread().setName(getThreadName());
                while (!this.isDead()) {
                    Jedis jedis = null;
                    List<String[]> polled = new ArrayList<String[]>();
                    boolean saved = false;
                    try {
                        jedis = RedisClient.this.getJedis(Type.IN);
                        Pipeline pipeline = jedis.pipelined();
                        pipeline.multi();

                        for (Map.Entry<String, ConcurrentLinkedQueue<String>> entry : CACHEMAP.entrySet()) {
                            String requestName = entry.getKey();
                            ConcurrentLinkedQueue<String> queue = entry.getValue();
                            if (CollectionUtils.isNotEmpty(queue)) {
                                long startTime = System.currentTimeMillis();
                                while (!queue.isEmpty()) {
                                    long now = System.currentTimeMillis();
                                    // Each queue's drain is time-boxed from its own start: with
                                    // save.batch.time set to 50, a queue is polled for about 50 ms
                                    // before the loop moves on, and anything left waits for a
                                    // later cycle.
                                    if ((now - startTime) >= RedisConfig.getConfig().getIntProperty("save.batch.time")) {
                                        break;
                                    }
                                    String value = queue.poll();
                                    // Every polled pair is recorded so that a failed transaction
                                    // can put the value back under the same request name.
                                    polled.add(new String[]{requestName, value});
                                    pipeline.lpush(requestName, value);
                                }
                            }
                        }
                        // exec queues the EXEC, sync sends the pipeline and reads all replies, and
                        // result.get() raises an error reply as an exception, so saved becomes
                        // true only after Redis has accepted the transaction.
                        Response<List<Object>> result = pipeline.exec();
                        pipeline.sync();
                        result.get();
                        saved = true;
                    } catch (Exception e) {
                        ApolloEmailFactory.getFactory().sendEmail("redis batch save 异常：" + ErrorUtil.getStackMsg(e));
                        logger.error(ErrorUtil.getStackMsg(e));
                    } catch (Error error) {
                        ApolloEmailFactory.getFactory().sendEmail("redis batch save 异常：" + ErrorUtil.getStackMsg(error));
                        logger.error(ErrorUtil.getStackMsg(error));
                    } finally {
                        // The connection is returned first, then after any failure the polled
                        // values are appended back to their queues. This class adds CACHEMAP
                        // entries but never removes them, so the get finds each queue.
                        RedisClient.this.recycleJedisOjbect(jedis);
                        if (!saved) {
                            for (String[] item : polled) {
                                CACHEMAP.get(item[0]).add(item[1]);
                            }
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    try {
                        // Pauses free.time ms between cycles; an interrupt is reported and the
                        // loop continues, so the loop stops only once isDead() is true.
                        Thread.sleep(RedisConfig.getConfig().getIntProperty("free.time"));
                    } catch (InterruptedException e) {
                        ApolloEmailFactory.getFactory().sendEmail("redis batch save sleep 异常：" + ErrorUtil.getStackMsg(e));
                        logger.error(ErrorUtil.getStackMsg(e));
                    }
                }
                return true;
            }
        };
        // The name is set before submission because call() copies it onto the pooled worker
        // thread.
        threadInterface.setThreadName("Redis batch save thread");
        ApolloThreadPool.getInstance().submit(threadInterface);
    }

    /**
     * publish
     *
     * @param type     the type
     * @param msg      the msg
     * @param clientID the client id
     * @return the boolean
     */
    public boolean publish(Type type, SealedMessage msg, String clientID) {

        // Serializes once and publishes on the primary of the given type (index 1); on any failure
        // it returns that connection and retries on the secondary (index 2). The result is true if
        // either publish went through, and false if both failed or the secondary could not be
        // borrowed. A null primary connection throws inside the try and so also takes the fallback
        // path.
        boolean isSuccess = false;
        String jsonMsg = null;
        Jedis jedis = null;
        jsonMsg = JacksonUtil.getInstance().toJson(msg);
        try {
            jedis = getJedis(type, 1);
            jedis.publish(clientID, jsonMsg);
            // The connection is cleared after it is returned, so a later failure in this block
            // does not make the catch close it a second time.
            recycleJedisOjbect(jedis);
            jedis = null;
            isSuccess = true;
        } catch (Exception e) {
            recycleJedisOjbect(jedis);
            ApolloDdingFactory.getFactory().sendDdingNotice("publish out redis 1 异常：" + msg.getHeader().getMsgId() + "，切换Redis");
            logger.error(msg.getHeader().getMsgId() + e.getMessage());
            jedis = getJedis(type, 2);
            if (null != jedis) {
                try {
                    jedis.publish(clientID, jsonMsg);
                    isSuccess = true;
                } catch (Exception ee) {
                    ApolloDdingFactory.getFactory().sendDdingNotice("publish out redis 2 异常：" + msg.getHeader().getMsgId() + "，请运维立即检查Redis Out 并重启Server服务");
                    logger.error(msg.getHeader().getMsgId() + ee.getMessage());
                } finally {
                    recycleJedisOjbect(jedis);
                }
            }
        }
        return isSuccess;
    }

    /**
     * 发布订阅.
     *
     * @param type     the type
     * @param index    the pool index
     * @param listener the listener
     * @param clientID the client id
     */
    public void subscribe(Type type, int index, JedisPubSub listener, String... clientID) {
        // JedisPubSub subscribe blocks until the listener unsubscribes, so the connection is held
        // for the whole subscription. index chooses the pool as in getJedis(type, index): 0 for
        // primary with fallback, 1 for primary only, 2 for secondary only.
        Jedis jedis = getJedis(type, index);
        jedis.subscribe(listener, clientID);
        recycleJedisOjbect(jedis);
    }

    /**
     * OUT messages are LPUSHed at once to the list userId + "Out"; all other types are only queued
     * in CACHEMAP, so true here means queued, not yet stored in Redis. It returns false only when
     * an exception occurs.
     */
    private boolean ylpush(SealedMessage msg, Type type) {
        boolean isSuccess = false;
        Jedis jedis = null;
        try {
            String jsonMsg = JacksonUtil.getInstance().toJson(msg);
            if (Type.OUT == type) {
                jedis = getJedis(type);
                jedis.lpush(msg.getHeader().getUserId() + "Out", jsonMsg);
            } else {
                ConcurrentLinkedQueue queue = CACHEMAP.get(msg.getHeader().getRequestName());
                if (null == queue) {
                    queue = new ConcurrentLinkedQueue();
                    // If two callers both saw no queue, putIfAbsent keeps only one of them, and
                    // the loser adopts the stored queue so its message is not added to a queue
                    // that gets discarded.
                    ConcurrentLinkedQueue existing = CACHEMAP.putIfAbsent(msg.getHeader().getRequestName(), queue);
                    if (null != existing) {
                        queue = existing;
                    }
                }
                queue.add(jsonMsg);
            }
        } catch (Exception e) {
            ApolloEmailFactory.getFactory().sendEmail("push redis 异常：" + msg.getHeader().getMsgId() + ErrorUtil.getStackMsg(e));
            logger.error(ErrorUtil.getStackMsg(e));
            return isSuccess;
        } finally {
            recycleJedisOjbect(jedis);
        }
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Destinations come from the header's others map under userId + requestName as a JSON set of
     * "target##requestName" strings. When there are more than one, cached rules may narrow them;
     * ids in others_destinations are then added, and each entry is published on the OUT channel
     * "<target>Pub". The result is the AND of all publishes, and it is true when there are no
     * destinations.
     */
    private boolean lpushImdi(SealedMessage msg) {
        boolean isSuccess = false;
        boolean published = true;
        String urkKey = msg.getHeader().getUserId() + msg.getHeader().getRequestName();
        String jsonDestinationUrls = msg.getHeader().getOthers().get(urkKey);
        Set<String> destinationUriList = JacksonUtil.getInstance().fromJson(jsonDestinationUrls, Set.class);
        if (CollectionUtils.isNotEmpty(destinationUriList)
            && !destinationUriList.isEmpty() && destinationUriList.size() > 1) {
            //规则变量
            List list = null;
            try {
                // When the loader fails, the error is reported and list stays null, so the
                // destinations are left unfiltered.
                list = ruleMap.get(urkKey);
            } catch (ExecutionException e) {
                ApolloEmailFactory.getFactory().sendEmail("消息路由规则异常：" + msg.getHeader().getMsgId() + ErrorUtil.getStackMsg(e));
                logger.error(ErrorUtil.getStackMsg(e));
            }
            if (CollectionUtils.isNotEmpty(list)) {
                destinationUriList = RequestNameUtil.parseDestinationRule(msg.getHeader(), destinationUriList, list);
            }
        }
        List<String> userIdList = null;
        String userIdsJsonString = msg.getHeader().getOthers().get("others_destinations");
        if (StringUtils.isNotBlank(userIdsJsonString)) {
            userIdList = JacksonUtil.getInstance().fromJson(userIdsJsonString, List.class);
        }
        if (CollectionUtils.isNotEmpty(userIdList)) {
            if (null == destinationUriList) {
                // A new set is made only when the header had none; otherwise the user ids are
                // added into the parsed set.
                destinationUriList = new HashSet<String>();
            }
            for (String userId : userIdList) {
                destinationUriList.add(userId + "##" + msg.getHeader().getRequestName());
            }
        }

        if (CollectionUtils.isNotEmpty(destinationUriList)) {
            for (String url : destinationUriList) {
                if (StringUtils.isNotBlank(url)) {
                    // Only entries that split into exactly two parts are published. For example,
                    // "u1##chat" gives ["u1","chat"] and goes to channel u1Pub, while "u1##"
                    // splits to ["u1"] because trailing empty strings are dropped, so it is
                    // skipped.
                    String[] arr = url.split("##");
                    if (arr.length == 2) {
                        if (arr.length == 2) {
                            // The header map is overwritten before each publish so that every
                            // receiver gets a message listing only its own destination; after the
                            // loop the header keeps the last entry.
                            msg.getHeader().getOthers().put(urkKey, "[\"" + url + "\"]");
                            // publish is called before the && so every destination is still tried
                            // after an earlier failure.
                            published = publish(Type.OUT, msg, arr[0] + "Pub") && published;
                            logger.debug("publish " + arr[0] + "Pub");
                        } else {
                            ApolloEmailFactory.getFactory().sendEmail("error redis publish url" + url);
                            logger.warn("error redis publish url" + url);
                        }
                    }
                }
            }
        }
        isSuccess = published;
        return isSuccess;
    }

    /**
     * 以lpush 命令压入String
     *
     * @param msg
     * @param type
     * @return the boolean
     */
    public boolean lpush(SealedMessage msg, Type type) {
        // clientUploadFile and keepAlived are dropped but reported as success. Flagged messages
        // whose deep size, as measured by SizeOf, is under 838861 bytes are published immediately;
        // larger ones trigger alerts and go through ylpush instead, and all other messages also
        // use ylpush.
        boolean isSuccess = false;
        switch (msg.getHeader().getRequestName()) {
            case "clientUploadFile":
                isSuccess = true;
                break;
            case "keepAlived":
                isSuccess = true;
                break;
            default:
                if (msg.getHeader().getOthers().containsKey("flag_eight_hundred_mile_express")) {
                    long size = SizeOf.deepSizeOf(msg);
                    if (size < 838861) {// 800k 以下
                        isSuccess = lpushImdi(msg);
                        logger.info("实时消息大小：" + size);
                    } else {
                        ApolloEmailFactory.getFactory().sendEmail(msg.getHeader().getUserId() + "的" + msg.getHeader().getRequestName() + "消息过大" + size);
                        ApolloDdingFactory.getFactory().sendDdingNotice("及时消息" + msg.getHeader().getUserId() + "的" + msg.getHeader().getRequestName() + "消息过大" + size + "B");
                        logger.warn(msg.getHeader().getUserId() + "的" + msg.getHeader().getRequestName() + "消息过大" + size);
                        isSuccess = ylpush(msg, type);
                    }
                } else {
                    isSuccess = ylpush(msg, type);
                }
                break;
        }
        // After a failure it waits one second and tries once more on the same path. On this retry
        // a flagged message goes to lpushImdi without the size check, and a second failure is only
        // reported, with false returned.
        if (!isSuccess) {
            ApolloEmailFactory.getFactory().sendEmail(msg.getHeader().getUserId() + "的" + msg.getHeader().getRequestName() + "pushed 1 failed");
            logger.warn("消息ID" + msg.getHeader().getMsgId() + "pushed failed");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                logger.error(ErrorUtil.getStackMsg(e));
            }
            switch (msg.getHeader().getRequestName()) {
                case "clientUploadFile":
                    break;
                case "keepAlived":
                    break;
                default:
                    if (msg.getHeader().getOthers().containsKey("flag_eight_hundred_mile_express")) {
                        isSuccess = lpushImdi(msg);
                    } else {
                        isSuccess = ylpush(msg, type);
                    }
                    break;
            }
            if (!isSuccess) {
                ApolloEmailFactory.getFactory().sendEmail(msg.getHeader().getUserId() + "的" + msg.getHeader().getRequestName() + "pushed 2 failed");
                logger.error("消息ID" + msg.getHeader().getMsgId() + " pushed failed");
            }
        }
        return isSuccess;
    }


    /**
     * 以brpop命令获取消息.
     *
     * @param key the key
     * @param type the type
     * @return SealedMessage
     */
    public SealedMessage brpop(String key, Type type) {
        // Blocks for up to 2 seconds. Redis replies with [key, value], so index 1 is the JSON
        // message, and null is returned on timeout. The connection goes back to the pool in
        // finally, but an exception from brpop still reaches the caller.
        SealedMessage sealedMessage = null;
        Jedis jedis = getJedis(type);
        long startTime = System.currentTimeMillis();
        List<String> jsonMsgList = null;
        try {
            jsonMsgList = jedis.brpop(2, key);
        } finally {
            recycleJedisOjbect(jedis);
        }
        long endTime = System.currentTimeMillis();
        logger.debug("brpop:" + (endTime - startTime));
        if (CollectionUtils.isNotEmpty(jsonMsgList)) {
            sealedMessage = JacksonUtil.getInstance().fromJson(jsonMsgList.get(1), SealedMessage.class);
        }
        return sealedMessage;
    }


    /**
     * 以brpop命令获取消息.
     *
     * @param type the type
     * @param keys the keys
     * @return List<SealedMessage>
     */
    public List<SealedMessage> brpop(Type type, String... keys) {
        // Redis pops from the first of the keys, in the order given, that has data. The result
        // holds at most one message, and it is null on timeout or when the JSON yields no message.
        List<SealedMessage> sealedMessages = null;
        Jedis jedis = getJedis(type);
        long startTime = System.currentTimeMillis();
        List<String> jsonMsgList = null;
        try {
            jsonMsgList = jedis.brpop(2, keys);
        } finally {
            recycleJedisOjbect(jedis);
        }
        long endTime = System.currentTimeMillis();
        logger.debug("brpop:" + (endTime - startTime));
        if (CollectionUtils.isNotEmpty(jsonMsgList)) {
            SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson(jsonMsgList.get(1), SealedMessage.class);
            if (null != sealedMessage) {
                sealedMessages = new ArrayList<SealedMessage>();
                sealedMessages.add(sealedMessage);
            }
        }
        return sealedMessages;
    }


    /**
     * 归还Jedis实例到连接池.
     *
     * @param jedis
     */
    public void recycleJedisOjbect(Jedis jedis) {
        // close() on a connection borrowed from a JedisPool returns it to that pool rather than
        // dropping the socket; a null connection is ignored.
        if (null != jedis) {
            jedis.close();
        }
    }

    /**
     * map写入.
     *
     * @param key   the key
     * @param value the value
     * @param type  the type
     */
    public void putMap(String key, String value, Type type) {
        // Writes key + "_Key" first to the primary and then to the secondary of the type, so a
        // read that falls back sees the same value. A missing connection skips that write, a blank
        // key writes nothing, and an exception on the primary stops the call before the secondary
        // is written.
        logger.info("redis put map key" + key + " value:" + value + "type:" + type);
        if (StringUtils.isNotBlank(key)) {
            Jedis jedis = getJedis(type, 1);
            if (null != jedis) {
                jedis.set(key + "_" + "Key", value);
            }
            recycleJedisOjbect(jedis);
            jedis = getJedis(type, 2);
            if (null != jedis) {
                jedis.set(key + "_" + "Key", value);
            }
            recycleJedisOjbect(jedis);
        }
    }

    /**
     * 从Map获取value.
     *
     * @param key  the key
     * @param type the type
     * @return the value by key
     */
    public String getByKey(String key, Type type) {
        // Reads only through getJedis(type), which uses the secondary only when no primary
        // connection could be borrowed. It returns null for a blank key, when no connection is
        // available, or when the key is missing.
        String value = null;
        if (StringUtils.isNotBlank(key)) {
            Jedis jedis = getJedis(type);
            if (null != jedis) {
                try {
                    value = jedis.get(key + "_" + "Key");
                } finally {
                    recycleJedisOjbect(jedis);
                }
            }
        }
        return value;
    }

    /**
     * 从Map移除记录
     *
     * @param key  the key
     * @param type the type
     */
    public void removeMap(String key, Type type) {
        // Deletes the same suffixed key that putMap writes, on both pools of the type and in the
        // same order.
        if (StringUtils.isNotBlank(key)) {
            Jedis jedis = getJedis(type, 1);
            if (null != jedis) {
                jedis.del(key + "_" + "Key");
            }
            recycleJedisOjbect(jedis);
            jedis = getJedis(type, 2);
            if (null != jedis) {
                jedis.del(key + "_" + "Key");
            }
            recycleJedisOjbect(jedis);
        }
    }


    /**
     * 保存按评分有序消息.
     *
     * @param requestName
     * @param msgId
     */
    public void putWithScore(String requestName, String msgId) {
        // ZADD sets the score to 1 even for a member already present, so this resets its count.
        // For example, putWithScore and then two increaseScore calls leave the member at score 3,
        // where getMsgIdByScore(requestName, 3) finds it.
        Jedis jedis = getJedis(Type.OUT);
        jedis.zadd(requestName + "_" + "Key", 1, msgId);
        recycleJedisOjbect(jedis);
    }

    /**
     * 自增分数
     *
     * @param requestName
     * @param msgId
     */
    public void increaseScore(String requestName, String msgId) {
        Jedis jedis = getJedis(Type.OUT);
        jedis.zincrby(requestName + "_" + "Key", 1, msgId);
        recycleJedisOjbect(jedis);
    }

    /**
     * 根据评分获得msgID
     *
     * @param requestName
     * @param score
     * @return
     */
    public Set<String> getMsgIdByScore(String requestName, int score) {
        Set<String> result = null;
        Jedis jedis = getJedis(Type.OUT);
        // With min and max both equal to score, only members whose score is exactly that value are
        // returned.
        result = jedis.zrangeByScore(requestName + "_" + "Key", score, score);
        recycleJedisOjbect(jedis);
        return result;
    }

    /**
     * 删除匹配分数数据
     *
     * @param requestName
     * @param score
     */
    public void removeByScore(String requestName, int score) {
        Jedis jedis = getJedis(Type.OUT);
        // Removes every member whose score is exactly score from the requestName + "_Key" sorted
        // set on OUT.
        jedis.zremrangeByScore(requestName + "_" + "Key", score, score);
        recycleJedisOjbect(jedis);
    }

    /**
     * 删除key.
     *
     * @param key
     */
    public void delMapByKey(String key, Type type) {
        // Unlike removeMap, this deletes the key exactly as given, without the "_Key" suffix, on
        // both pools of the type.
        if (StringUtils.isNotBlank(key)) {
            Jedis jedis = getJedis(type, 1);
            if (null != jedis) {
                jedis.del(key);
            }
            recycleJedisOjbect(jedis);
            jedis = getJedis(type, 2);
            if (null != jedis) {
                jedis.del(key);
            }
            recycleJedisOjbect(jedis);
        }
    }


    /**
     * 保存带有效时间的值.
     *
     * @param key
     * @param value
     * @param seconds 有效秒数
     */
    public void expire(String key, String value, int seconds) {
        // Non-positive lifetimes return early because SETEX rejects them. The value is written as
        // key + "_Key" on OUT only, so getByKey(key, Type.OUT) can read it until it expires.
        if (seconds <= 0) {
            return;
        }
        Jedis jedis = getJedis(Type.OUT);
        if (null != jedis) {
            jedis.setex(key + "_" + "Key", seconds, value);
            recycleJedisOjbect(jedis);
        }
    }


    /**
     * Borrows up to 20 times until it gets a connection that reports being connected. A null or
     * closed pool yields null. If getResource throws, for example when the pool stays exhausted
     * past redis.max_wait, a notice is sent and the method returns the last borrowed instance, or
     * null if the first borrow failed; callers depend on null to fall back to another pool.
     */
    private Jedis getJedis(JedisPool jedisPool, Type type) {
        Jedis jedis = null;
        if (null != jedisPool) {
            if (!jedisPool.isClosed()) {
                try {
                    // 最多重试20次以获取已连接的实例
                    for (int k = 0; k < 20; k++) {
                        jedis = jedisPool.getResource();
                        if (jedis.isConnected()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    ApolloDdingFactory.getFactory().sendDdingNotice("Redis ip reset" + type);
                    logger.error("Redis ip reset" + type);
                }
            }
        }
        return jedis;
    }

    /**
     * 获取Jedis实例.
     *
     * @return jedis
     */
    public Jedis getJedis(Type type, int index) {
        // index 0 tries the primary and then the secondary if that returned null; 1 uses only the
        // primary and 2 only the secondary. Any other index or type gives null, and Exceptions or
        // Errors are reported and also give null.
        Jedis jedis = null;
        try {
            if (Type.IN.equals(type)) {
                switch (index) {
                    case 0:
                        jedis = getJedis(JEDIS_POOL_IN, type);
                        if (jedis == null) {
                            jedis = getJedis(JEDIS_POOL_IN_TMP, type);
                        }
                        break;
                    case 1:
                        jedis = getJedis(JEDIS_POOL_IN, type);
                        break;
                    case 2:
                        jedis = getJedis(JEDIS_POOL_IN_TMP, type);
                        break;
                }
            } else if (Type.OUT.equals(type)) {
                switch (index) {
                    case 0:
                        jedis = getJedis(JEDIS_POOL_OUT, type);
                        if (jedis == null) {
                            jedis = getJedis(JEDIS_POOL_OUT_TMP, type);
                        }
                        break;
                    case 1:
                        jedis = getJedis(JEDIS_POOL_OUT, type);
                        break;
                    case 2:
                        jedis = getJedis(JEDIS_POOL_OUT_TMP, type);
                        break;
                }
            }
        } catch (Exception e) {
            ApolloEmailFactory.getFactory().sendEmail(ErrorUtil.getStackMsg(e));
            logger.error(ErrorUtil.getStackMsg(e));
        } catch (Error error) {
            ApolloEmailFactory.getFactory().sendEmail(ErrorUtil.getStackMsg(error));
            logger.error(ErrorUtil.getStackMsg(error));
        }
        return jedis;
    }

    /**
     * Shorthand for index 0: primary with fallback to the secondary.
     */
    public Jedis getJedis(Type type) {
        Jedis jedis = getJedis(type, 0);
        return jedis;
    }

    /**
     * 规则自动刷新
     */
    private LoadingCache<String, List> ruleMap = CacheBuilder.newBuilder()
        .refreshAfterWrite(5, TimeUnit.MINUTES)
        .expireAfterAccess(5, TimeUnit.MINUTES)
        .expireAfterWrite(5, TimeUnit.MINUTES)
        .maximumSize(100)
        .build(new CacheLoader<String, List>() {
            // Each rule list is cached per key for at most 5 minutes and 100 keys. The loader
            // reads key + "_Key" from OUT Redis (the form putMap writes) and parses it as a JSON
            // list; a blank or missing value gives an empty list, which lpushImdi treats as no
            // rules. The loader runs only on lookup, after getInstance has set client.
            @Override
            public List load(String key) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
                String redisValue = RedisClient.getInstance().getByKey(key, Type.OUT);
                List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                if (StringUtils.isNotBlank(redisValue)) {
                    mapList = JacksonUtil.getInstance().fromJson(redisValue, List.class);
                }
                logger.debug(key + "");
                return mapList;
            }
        });
}
