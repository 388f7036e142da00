/*
 * Implements a Redis client spread over several independent nodes, one connection pool per
 * configured host, numbered from 1. Ordinary messages are not written at once: they are queued as
 * JSON per request name in CACHEMAP, and a background thread drains those queues into Redis lists
 * with one MULTI/EXEC pipeline per round. Messages carrying the express flag are published
 * straight to per-destination channels instead. The key/value and sorted-set helpers write to
 * every reachable node, and their readers return the first node's non-empty answer. getInstance
 * must run before anything else, because it builds the static pools, node count and random source
 * that the constructor's thread and every method rely on.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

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

public class ClusterRedisClient {

    private static Logger logger = LoggerFactory.getLogger(ClusterRedisClient.class);

    /**
     * Keys are request names, and values are message JSON waiting for the batch writer. ylpush
     * appends at the tail, and the writer thread polls from the head.
     */
    public static ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> CACHEMAP = new ConcurrentHashMap<String , ConcurrentLinkedQueue<String>>();
    /**
     * Slot i holds the pool for config entries redis.host(i+1) and redis.port(i+1). It stays null
     * until getInstance runs.
     */
    static JedisPool[] jedisPools = null;
   /**
    * One config object is shared by every pool, so each node gets the same idle, total and wait
    * limits.
    */
   static JedisPoolConfig POOL_CONFIG = new JedisPoolConfig();
    private static int poolCount;
    /**
     * Picks the node that the batch writer and publish use. It is created in getInstance.
     */
    private static Random random = null;
    private static ClusterRedisClient client;

    /**
     * The first call reads the config, counts the hosts, builds one pool per host and then
     * constructs the instance, whose constructor starts the writer thread. Later calls return that
     * same instance.
     */
    public static ClusterRedisClient getInstance() {
        if (null == client) {
            synchronized (ClusterRedisClient.class) {
                if (null == client) {
                    POOL_CONFIG.setBlockWhenExhausted(true);
                    POOL_CONFIG.setMaxIdle(RedisConfig.getConfig().getIntProperty("redis.max_idle"));
                    POOL_CONFIG.setMaxTotal(RedisConfig.getConfig().getIntProperty("redis.max_active"));
                    POOL_CONFIG.setMaxWaitMillis(RedisConfig.getConfig().getIntProperty("redis.max_wait"));
                    POOL_CONFIG.setMinIdle(20);
                    POOL_CONFIG.setTestOnBorrow(RedisConfig.getConfig().getBooleanProperty("redis.test_on_borrow", true));
                    POOL_CONFIG.setTestOnReturn(true);

                    //空闲时检查有效性
                    POOL_CONFIG.setTestWhileIdle(true);
                    //空闲连接检测间隔
                    POOL_CONFIG.setTimeBetweenEvictionRunsMillis(30000);
                    //每次检测最多校验多少个空闲连接
                    POOL_CONFIG.setNumTestsPerEvictionRun(10);
                    //空闲连接被逐出前的最小空闲时间
                    POOL_CONFIG.setMinEvictableIdleTimeMillis(60000);

                    // Probes redis.host1, redis.host2, and so on until the first blank entry. With
                    // host1 to host3 set, count stops at 4 and the pre-decrement below gives
                    // poolCount 3. Hosts listed after a gap are never read.
                    int count = 1;
                    while (true) {
                        if (StringUtils.isNotBlank(RedisConfig.getConfig().getProperty("redis.host" + count))) {
                            count++;
                        } else {
                            break;
                        }
                    }
                    poolCount = --count;
                    // Seeded with the node count, so the sequence of node choices repeats on every
                    // run with the same number of hosts.
                    random = new Random(poolCount);
                    jedisPools = new JedisPool[poolCount];
                    // 配置项从1开始编号，数组下标从0开始
                    for (int i = 1; i <= poolCount; i++) {
                        // The host and port are taken per node, while the 10000 ms timeout and the
                        // single redis.auth value apply to all nodes.
                        jedisPools[i - 1] = new JedisPool(POOL_CONFIG
                                , RedisConfig.getConfig().getProperty("redis.host" + (i))
                                , RedisConfig.getConfig().getIntProperty("redis.port"+(i))
                                , 10000
                                , RedisConfig.getConfig().getProperty("redis.auth"));
                    }
                    // Created only after the pools exist, because the thread started by the
                    // constructor immediately uses random, poolCount and getJedis.
                    client = new ClusterRedisClient();
                }
            }
        }
        return client;
    }

    /**
     * Builds the batch writer and submits it to the shared thread pool. It loops until isDead
     * reports true, doing one drain, one transaction and one sleep per round.
     */
    private ClusterRedisClient() {
        ApolloThreadInterface threadInterface = new ApolloThread() {
            @Override
            public Object call() {
                Thread.currentThread().setName(getThreadName());
                while (!isDead()) {
                    Jedis jedis = null;
                    // Records each value taken off a queue in this round, so it can be pushed back
                    // if the round fails.
                    List<String[]> polled = new ArrayList<String[]>();
                    int i= random.nextInt(poolCount );
                    try {
                        jedis = getJedis(i);
                        if(null==jedis){
                            if(--i>=0&&i<poolCount-2){
                                jedis = getJedis(i);
                            }else if(i==poolCount-2){
                                jedis = getJedis(0);
                            }else{
                                jedis = getJedis(i+2);
                            }
                        }
                        Pipeline pipeline = jedis.pipelined();
                        // Each LPUSH of the round is queued inside one MULTI/EXEC transaction and
                        // sent together. Nothing reaches Redis until sync.
                        pipeline.multi();
                        // For each request name, values are polled until the queue is empty or
                        // save.batch.time ms have passed since that queue was started. With 200
                        // ms, a queue that keeps refilling is cut off after 200 ms, and its rest
                        // waits for the next round.
                        for (Map.Entry<String, ConcurrentLinkedQueue<String>> entry : CACHEMAP.entrySet()) {
                            String requestName = entry.getKey();
                            ConcurrentLinkedQueue<String> queue = entry.getValue();
                            if (CollectionUtils.isNotEmpty(queue)) {
                                long l = System.currentTimeMillis();
                                while (!queue.isEmpty()) {
                                    long current = System.currentTimeMillis();
                                    if (current - l >= RedisConfig.getConfig().getIntProperty("save.batch.time")) {
                                        break;
                                    }
                                    String value = queue.poll();
                                    polled.add(new String[]{requestName, value});
                                    // LPUSH adds at the head of the list, and brpop below takes
                                    // from the tail, so a reader sees values in the order they
                                    // were queued.
                                    pipeline.lpush(requestName,value);
                                }
                            }
                        }
                        // The Response is only filled once sync has read the replies, which is why
                        // result.get() comes after sync.
                        Response<List<Object>> result = pipeline.exec();
                        pipeline.sync();
                        result.get();
                    } catch (Exception e) {
                        // Each polled value is appended back to the tail of its queue, so it is
                        // retried next round behind anything queued meanwhile.
                        for (String[] item : polled) {
                            CACHEMAP.get(item[0]).add(item[1]);
                        }
                        ApolloDdingFactory.getFactory().sendDdingNotice("redis batch save 异常：" + ErrorUtil.getStackMsg(e));
                        logger.error(ErrorUtil.getStackMsg(e));
                    }catch (Error error){
                        ApolloDdingFactory.getFactory().sendDdingNotice("redis batch save 异常：" + ErrorUtil.getStackMsg(error));
                        logger.error(ErrorUtil.getStackMsg(error));
                    }
                    finally {
                        // Runs on every round, including failures, and recycleJedisOjbect ignores
                        // a null connection.
                        recycleJedisOjbect(jedis);
                    }
                    //防止死循环太快
                    long now = System.currentTimeMillis();
                    try {
                        // Pauses free.time ms between rounds. An interruption is only reported,
                        // and the loop goes on checking isDead.
                        Thread.sleep(RedisConfig.getConfig().getIntProperty("free.time"));
                    } catch (InterruptedException e) {
                        ApolloEmailFactory.getFactory().sendEmail("redis batch save sleep 异常："+ ErrorUtil.getStackMsg(e));
                        logger.error(ErrorUtil.getStackMsg(e));
                    }
                }
                return true;
            }
        };
        threadInterface.setThreadName("Redis batch save thread");
        //将线程放入线程池
        ApolloThreadPool.getInstance().submit(threadInterface);
    }

    /**
     * Serializes the message to JSON and sends it on the chosen node. true means only that no
     * exception was thrown; the number of receivers is ignored. On failure it sends an email and a
     * notice with the message id and returns false.
     */
    public boolean publish(SealedMessage msg, String channel) {
        boolean isSuccess = false;
        String jsonMsg = JacksonUtil.getInstance().toJson(msg);
        Jedis jedis = null;
        int i= random.nextInt(poolCount);
        try {
            jedis = getJedis(i);
            if(null==jedis){
                if(--i>=0&&i<poolCount-2){
                    jedis = getJedis(i);
                }else if(i==poolCount-2){
                    jedis = getJedis(0);
                }else{
                    jedis = getJedis(i+2);
                }
            }
            jedis.publish(channel, jsonMsg);
            isSuccess = true;
        } catch (Exception e) {
            ApolloEmailFactory.getFactory().sendEmail("publish redis 异常："+msg.getHeader().getMsgId()+ ErrorUtil.getStackMsg(e));
            ApolloDdingFactory.getFactory().sendDdingNotice("publish redis 异常："+msg.getHeader().getMsgId() + ErrorUtil.getStackMsg(e));
            logger.error(msg.getHeader().getMsgId() + e.getMessage());
        } finally {
            recycleJedisOjbect(jedis);
        }
        return isSuccess;
    }

    /**
     * jedis.subscribe blocks the calling thread until the listener unsubscribes. Only then is the
     * connection returned and the next of the poolCount iterations starts.
     */
    public void subscribe(int index, JedisPubSub listener, String... channels) {
        for (int i=0;i<poolCount;i++) {
            Jedis jedis = getJedis(index);
            if (null == jedis) {
                continue;
            }
            jedis.subscribe(listener, channels);
            recycleJedisOjbect(jedis);
        }
    }

    /**
     * Makes no Redis call. It only appends the JSON to the request name's queue for the writer
     * thread. putIfAbsent settles races, so two threads creating the same queue end up sharing
     * one. It returns false only if serialization or header access throws.
     */
    private boolean ylpush(SealedMessage msg){
        boolean isSuccess = false;


        Jedis jedis = null;
        try {

                String jsonMsg = JacksonUtil.getInstance().toJson(msg);
               ConcurrentLinkedQueue queue = CACHEMAP.get(msg.getHeader().getRequestName());
               if(null==queue){
                   queue = new ConcurrentLinkedQueue();
                   ConcurrentLinkedQueue existing = CACHEMAP.putIfAbsent(msg.getHeader().getRequestName(),queue);
                   if(null!=existing){
                       queue = existing;
                   }

               }
                queue.add(jsonMsg);
                isSuccess = true;
        } catch (Exception e) {
            ApolloEmailFactory.getFactory().sendEmail("push redis 异常："+msg.getHeader().getMsgId()+ErrorUtil.getStackMsg(e));
            logger.error(ErrorUtil.getStackMsg(e));
        } finally {
            recycleJedisOjbect(jedis);
        }
        return isSuccess;
    }

    /**
     * Destinations come from the header entry keyed by userId+requestName, a JSON set of
     * "channel##requestName" strings. For each destination, the header entry is rewritten to a
     * one-element array holding just that destination, and the message is published on
     * channel+"Pub". For example, "u7##order" becomes ["u7##order"] and is sent on "u7Pub". The
     * result is the AND of all publishes, and it is true when there are no destinations.
     */
    private boolean lpushImdi(SealedMessage msg) {
        boolean isSuccess = false;
        boolean published = true;

        String urkKey = msg.getHeader().getUserId() + msg.getHeader().getRequestName();
        String jsonDestinationUrls =  (String)msg.getHeader().getOthers().get(urkKey);

        Set<String> destinationUriList = JacksonUtil.getInstance().fromJson(jsonDestinationUrls, Set.class);
        // Routing rules are applied only when there are at least two destinations to choose
        // between.
        if (CollectionUtils.isNotEmpty(destinationUriList)
                && !destinationUriList.isEmpty()
                && destinationUriList.size() > 1) {
                List list = null;
            try {
                // A loader failure is reported, and list stays null, so the unfiltered set is
                // used.
                list = (List) ruleMap.get(urkKey);
            } catch (ExecutionException e) {
                ApolloEmailFactory.getFactory().sendEmail("消息路由规则异常：" + msg.getHeader().getMsgId()+ErrorUtil.getStackMsg(e));
                logger.error(ErrorUtil.getStackMsg(e));
            }
            //查询应用规则
            if (CollectionUtils.isNotEmpty(list)) {
                destinationUriList = RequestNameUtil.parseDestinationRule(msg.getHeader(), destinationUriList, list);
            }
        }
        List<String> userIdList = null;
        // Extra user ids are each added as userId##requestName, creating the set if the header had
        // none.
        String userIdsJsonString = (String)msg.getHeader().getOthers().get("others_destinations");

        if(StringUtils.isNotBlank(userIdsJsonString)){
            userIdList=JacksonUtil.getInstance().fromJson(userIdsJsonString,List.class);
        }
        if(CollectionUtils.isNotEmpty(userIdList)){
            if(null==destinationUriList){
                destinationUriList = new HashSet<String>();
            }
            for(String userId:userIdList){
                destinationUriList.add(userId+"##"+msg.getHeader().getRequestName());
            }
        }

        if (CollectionUtils.isNotEmpty(destinationUriList)) {
            Iterator<String> it = destinationUriList.iterator();
            while (it.hasNext()) {
                String url = it.next();
                if(StringUtils.isNotBlank(url)) {
                    String[] arr = url.split("##");
                    if (arr.length == 2) {
                        if (arr.length == 2) {
                            msg.getHeader().getOthers().put(urkKey, "[\"" + url + "\"]");
                            published = publish(msg, arr[0] + "Pub") && published;
                            logger.debug("publish "+arr[0] + "Pub");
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
     * clientUploadFile and keepAlived are accepted without storing. Flagged messages whose
     * in-memory deep size is under 512*1024 = 524288 bytes are published at once. Larger flagged
     * messages raise alerts and fall through to the queue, like all other messages. A failure
     * triggers one retry after a 1 s wait.
     */
    public boolean lpush(SealedMessage msg) {
        boolean isSuccess = false;


        switch (msg.getHeader().getRequestName()){

            case "clientUploadFile":
            case "keepAlived":

                isSuccess = true;
                break;
            default:
                if(msg.getHeader().getOthers().containsKey("flag_eight_hundred_mile_express")){

                    // Measures the object graph in memory, not the JSON length.
                    long size = SizeOf.deepSizeOf(msg);
                    if(size<512*1024) {
                        isSuccess = lpushImdi(msg);
                        logger.info("实时消息大小：" + size);
                        break;
                    }else{
                        ApolloEmailFactory.getFactory().sendEmail(msg.getHeader().getUserId()+"的"+ msg.getHeader().getRequestName() + "消息过大" + size);
                        ApolloDdingFactory.getFactory().sendDdingNotice("及时消息" + msg.getHeader().getUserId() +"的"+ msg.getHeader().getRequestName() + "消息过大" + size+"B");
                        logger.warn(msg.getHeader().getUserId()+"的"+ msg.getHeader().getRequestName() + "消息过大" + size);
                    }
                }
                isSuccess = ylpush(msg);
                break;

        }


        if (!isSuccess) {
            ApolloEmailFactory.getFactory().sendEmail(msg.getHeader().getUserId()+"的"+ msg.getHeader().getRequestName() + "pushed 1 failed");
            logger.warn("消息ID" + msg.getHeader().getMsgId() + "pushed failed");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                logger.error(ErrorUtil.getStackMsg(e));
            }
            switch (msg.getHeader().getRequestName()){

                case "clientUploadFile":
                case "keepAlived":

                    break;
                default:
                    // The retry publishes a flagged message again without repeating the size
                    // check.
                    if(msg.getHeader().getOthers().containsKey("flag_eight_hundred_mile_express")){
                        isSuccess = lpushImdi(msg);
                        break;
                    }
                    isSuccess = ylpush(msg);
            }

            if (!isSuccess) {
                ApolloEmailFactory.getFactory().sendEmail(msg.getHeader().getUserId()+"的"+ msg.getHeader().getRequestName() + "pushed 2 failed");
                logger.error("消息ID" + msg.getHeader().getMsgId() + " pushed failed");
            }
        }
        return isSuccess;
    }

    /**
     * 阻塞读取命令，单次只读一条
     */
    public SealedMessage brpop(String key) {
        // Nodes are tried in order, each blocking up to 2 s, and the first one holding an element
        // wins. If every node is empty, the call waits about 2 s per node and then returns null.
        SealedMessage sealedMessage = null;
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            List<String> jsonMsgList;
            try {
                // The connection is returned in finally, before the reply is parsed.
                jsonMsgList = jedis.brpop(2, key);
            } finally {
                recycleJedisOjbect(jedis);
            }
            if (CollectionUtils.isNotEmpty(jsonMsgList)) {
                // The BRPOP reply is [key, value], so index 1 holds the message JSON.
                sealedMessage = JacksonUtil.getInstance().fromJson(jsonMsgList.get(1), SealedMessage.class);
                return sealedMessage;
            }
        }

        return sealedMessage;
    }

    /**
     * 阻塞读取多个key，单次只返回一条消息
     */
    public List<SealedMessage> brpop(String... keys) {
        // Redis checks the keys in the given order on each node. The result is a one-element list,
        // or null. If the JSON parses to null, null is returned without trying the remaining
        // nodes.
        List<SealedMessage> sealedMessages = null;
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            List<String> jsonMsgList;
            try {
                jsonMsgList = jedis.brpop(2, keys);
            } finally {
                recycleJedisOjbect(jedis);
            }
            if (CollectionUtils.isNotEmpty(jsonMsgList)) {
                SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson(jsonMsgList.get(1), SealedMessage.class);
                if (null != sealedMessage) {
                    sealedMessages = new ArrayList<SealedMessage>();
                    sealedMessages.add(sealedMessage);
                }
                return sealedMessages;
            }
        }

        return sealedMessages;
    }

    /**
     * close hands a pooled connection back to its pool, and null is ignored.
     */
    public void recycleJedisOjbect(Jedis jedis) {
        if (null != jedis) {
            jedis.close();
        }
    }

    /**
     * Writes key+"_Key" to every reachable node so a read from any of them agrees. Nodes that
     * yield no connection are skipped.
     */
    public void putMap(String key, String value) {
        logger.info("redis put map key"+key+" value:"+value);
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            jedis.set(key+"_Key",value);
            recycleJedisOjbect(jedis);
        }
    }

    /**
     * Returns the first non-blank value in node order. If none is found, it returns whatever the
     * last node gave, which may be null or blank.
     */
    public String getByKey(String key) {
        Jedis jedis = null;
        String value = null;
        for (int i = 0; i < poolCount; i++) {

            jedis = getJedis(i  );
            if (null == jedis) {
                continue;
            }

            value = jedis.get(key+"_Key");
            recycleJedisOjbect(jedis);
            if (StringUtils.isNotBlank(value)) {
                return value;
            }
        }
        return value;
    }

    /**
     * synchronized only serializes callers of this instance inside this JVM.
     */
    public synchronized void removeMap(String key) {

        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            jedis.del(key+"_Key");
            recycleJedisOjbect(jedis);
        }
    }


    /**
     * ZADD with score 1 resets an existing member back to 1. After one put and two increaseScore
     * calls, the score is 3, and getMsgIdByScore(name, 3) finds it.
     */
    public synchronized void putWithScore(String requestName,String msgId){

        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            jedis.zadd(requestName+"_Key",1.0D,msgId);
            recycleJedisOjbect(jedis);
        }
    }

    /**
     * ZINCRBY adds 1 on every node, creating the member with score 1 if it is absent.
     */
    public synchronized void increaseScore(String requestName,String msgId){
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            jedis.zincrby(requestName+"_Key",1.0D,msgId);
            recycleJedisOjbect(jedis);
        }
    }

    /**
     * Returns the members whose score equals score exactly, from the first node that has any. The
     * result is null when no node yields a connection.
     */
    public Set<String> getMsgIdByScore(String requestName,int score){
        Set<String> result = null;
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            result =  jedis.zrangeByScore(requestName+"_Key",score,score);
            recycleJedisOjbect(jedis);
            if(CollectionUtils.isNotEmpty(result)){
               break;
            }
        }
        return result;
    }


    /**
     * Removes, on every node, only the members whose score equals score exactly.
     */
    public void removeByScore(String requestName, int score) {
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            jedis.zremrangeByScore(requestName+"_Key",score,score);
            recycleJedisOjbect(jedis);
        }
    }



    /**
     * Deletes the key as given, without the "_Key" suffix that putMap and removeMap add.
     */
    public synchronized void delMapByKey(String key) {
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {
                continue;
            }
            jedis.del(key);
            recycleJedisOjbect(jedis);
        }

    }

    /**
     * Returns early because Redis rejects a non-positive SETEX time. Otherwise it overwrites
     * key+"_Key" with value and a TTL on every node.
     */
    public synchronized void expire(String key, String value, int seconds) {

        if(seconds<=0){
            return;
        }
        Jedis jedis = null;
        for (int i = 0; i < poolCount; i++) {
            jedis = getJedis(i);
            if (null == jedis) {

                continue;
            }
            jedis.setex(key+"_Key",seconds,value);
            recycleJedisOjbect(jedis);
        }

    }

    /**
     * An out-of-range index, or a missing or closed pool, throws RuntimeException. Otherwise it
     * makes up to 20 borrows and returns the first connected one. A pool exception, such as a wait
     * past max_wait, is reported and yields null, which the looping callers skip. After 20
     * unconnected borrows, one more is borrowed and returned unchecked.
     */
    public Jedis getJedis(int index) {

        final String MSG = "Redis节点序号不能小于0,也不能大于";
        if (index < 0 || index > poolCount-1) {
            throw new RuntimeException(MSG + (poolCount - 1));
        }
        JedisPool jedisPool = jedisPools[index];
        Jedis jedis=null;
        if (null == jedisPool || jedisPool.isClosed()) {
            throw new RuntimeException("Redis节点" + (index + 1) + "连接池无效");
        }
        try {
            int i=0;
            while (i<20) {
            i++;
             jedis = jedisPool.getResource();
                if(jedis.isConnected()){
                    return jedis;
                }
                // 未连接的连接归还连接池，避免泄漏
                jedis.close();
            }

        }catch (Exception e){
            ApolloEmailFactory.getFactory().sendEmail(" Redis ip reset"+ ErrorUtil.getStackMsg(e));
            logger.error("Redis ip reset:"+ ErrorUtil.getStackMsg(e));
            return null;
        }

        return jedisPools[index].getResource();
    }

    /**
     * Caches routing rules keyed by userId+requestName, at most 100 entries, for 5 minutes after
     * write or access. The loader reads the value putMap stored under key+"_Key" and parses a JSON
     * list. A missing value gives an empty list, so lpushImdi leaves the destinations unfiltered.
     */
    private LoadingCache<String, List> ruleMap = CacheBuilder.newBuilder()
            .refreshAfterWrite(5, TimeUnit.MINUTES)
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .maximumSize(100).
                    build(new CacheLoader<String, List>() {
                        @Override
                        public List load(String key) throws ClassNotFoundException, IllegalAccessException, InstantiationException {

                            String redisValue = ClusterRedisClient.getInstance().getByKey(key);
                            List<Map<String, String>> mapList=new ArrayList<>();
                            if (StringUtils.isNotBlank(redisValue)) {
                                mapList = JacksonUtil.getInstance().fromJson(redisValue, List.class);
                            }
                            logger.debug(key + "");
                            return mapList;
                        }
                    });

}
