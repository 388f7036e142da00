/*
 * Wraps one shared Jedis connection pool that carries SealedMessage objects through Redis as JSON,
 * by publishing them on a channel or pushing them onto a list, and that pops and parses them back.
 * Host, port and password are read once in the static block. The pool settings are read and the
 * pool is built on the first getInstance call, and every instance method then borrows connections
 * from that one jedisPool. The write methods (publish, lpush, lpush2, putMap, putWithScore,
 * increaseScore, removeByScore) retry once after a one-second pause and log the failure instead of
 * throwing, while getByKey and getMsgIdByScore return null on error. destory closes the pool and
 * clears the singleton, so the next getInstance builds a fresh pool.
 */
package com.calnelor.apollo.client.base.redis;

import com.calnelor.apollo.config.RedisConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

/**
 *  Description: 用于缓存消息的Redis连接客户端<br>
 *
 */
public class RedisClient {

    private static Logger logger = LoggerFactory.getLogger(RedisClient.class);

    private static String REDIS_HOST = null;
    private static int REDIS_PORT = 0;
    private static String REDIS_AUTH = null;
    private static JedisPoolConfig poolConfig = null;
    /**
     * Null until getInstance builds it, and null again after destory; every method borrows its
     * connection from here.
     */
    private static JedisPool jedisPool = null;
    private static RedisClient client = null;

    // 上传队列redis缓存名
    public static final String REDIS_UPLOAD_QUEUE_CACHE = "MESSAGE_UPLOAD_QUEUE";

    static {
        poolConfig = new JedisPoolConfig();
        // Falls back to localhost and 6379 when the properties are absent; redis.auth is given no
        // default here.
        REDIS_HOST = RedisConfig.getConfig().getProperty("redis.host", "localhost");
        REDIS_PORT = RedisConfig.getConfig().getIntProperty("redis.port", 6379);
        REDIS_AUTH = RedisConfig.getConfig().getProperty("redis.auth");
    }

    /**
     * private constructor.
     */
    private RedisClient() {

    }

    /**
     * double locked instance.
     *
     * @return client
     */
    public static RedisClient getInstance() {
        // The outer check skips the lock once the client exists; the inner check under the class
        // lock stops two threads that both saw null from building two pools.
        if (client == null) {
            synchronized (RedisClient.class) {
                if (client == null) {

                    // With blocking on, getResource waits up to redis.max_wait milliseconds for a
                    // free connection once redis.max_active connections are out, rather than
                    // failing at once.
                    poolConfig.setBlockWhenExhausted(true);
                    poolConfig.setMaxIdle(RedisConfig.getConfig().getIntProperty("redis.max_idle"));
                    poolConfig.setMaxTotal(RedisConfig.getConfig().getIntProperty("redis.max_active"));
                    poolConfig.setMaxWaitMillis(RedisConfig.getConfig().getIntProperty("redis.max_wait").intValue());
                    poolConfig.setTestOnBorrow(RedisConfig.getConfig().getBooleanProperty("jedis.test_on_borrow", true));
                    poolConfig.setTestOnReturn(true);
                    poolConfig.setTestWhileIdle(true);
                    // Idle connections are examined every 30 s, 10 per run, and one idle for at
                    // least 60 s can be evicted.
                    poolConfig.setTimeBetweenEvictionRunsMillis(30 * 1000L);
                    poolConfig.setNumTestsPerEvictionRun(10);
                    poolConfig.setMinEvictableIdleTimeMillis(60 * 1000L);

                    // 10 * 1000 is the connection timeout in milliseconds (10 s); client is
                    // assigned only after the pool exists.
                    jedisPool = new JedisPool(poolConfig, REDIS_HOST, REDIS_PORT, 10 * 1000, REDIS_AUTH);
                    client = new RedisClient();
                }
            }
        }

        return client;
    }

    /**
     *  发布监听消息.
     *
     */
    public boolean publish(SealedMessage msg) {
        // Returns true only when one of the two publish attempts completes; if serialization
        // fails, jsonMsg stays null, nothing is sent and false is returned.
        boolean isSuccess = false;
        String jsonMsg = null;

        try {
            jsonMsg = JacksonUtil.getInstance().toJson(msg);
        } catch (Exception e) {
            logger.error(String.format("消息 %s MSGID：%s 序列化异常 --> %s",msg.getHeader().getRequestName(), msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(e)));
        }

        if (!StringUtils.isBlank(jsonMsg)) {
            try(Jedis jedis = jedisPool.getResource()) {
                // The channel is the message's request name, so a subscriber must listen on that
                // exact name.
                jedis.publish(msg.getHeader().getRequestName(), jsonMsg);
                isSuccess = true;
            } catch (Exception e) {
                logger.warn(String.format("消息 %s MSGID：%s 广播异常，尝试再次流转 --> %s",msg.getHeader().getRequestName(), msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(e)));
                // The retry borrows a new connection after one second and closes it in finally;
                // releaseConnection skips it when getResource itself failed and left it null.
                Jedis jedis = null;
                try {
                    Thread.sleep(1000);
                    jedis = jedisPool.getResource();
                    jedis.publish(msg.getHeader().getRequestName(), jsonMsg);
                    isSuccess = true;
                } catch (Exception ex) {
                    logger.error(String.format("消息 %s MSGID：%s 广播异常 --> %s",msg.getHeader().getRequestName(), msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(ex)));
                } finally {
                    releaseConnection(jedis);
                }
            }
        }
        return isSuccess;
    }

    /**
     *  监听订阅消息.
     *
     */
    public void subscribe(JedisPubSub listener, String... channels) {
        // Jedis subscribe blocks the calling thread until the listener unsubscribes, and only then
        // does the connection go back to the pool; errors here reach the caller.
        try(Jedis jedis = jedisPool.getResource()) {
            jedis.subscribe(listener, channels);
        }
    }

    /**
     *  stream flows from left.
     *  队列流动,‘从左进’到每一个的节点消费且快速消费的情况下基本上处理的都是队列中的第一条数据
     * @param msg msg 参数将被流进队列
     * @return 队列流动情况
     */
    public boolean lpush2(SealedMessage msg) {
        // Always uses the fixed upload-queue list as the key, which is the list
        // RedisCustomerThread pops from; because requestName is that constant, the switch goes to
        // the default branch.
        boolean isSuccess = false;
        String jsonMsg = null;
        String requestName = REDIS_UPLOAD_QUEUE_CACHE;

        switch (requestName) {
            case "clientUploadFile":
            case "keepAlived":
                break;
            default:
                try {
                    jsonMsg = JacksonUtil.getInstance().toJson(msg);
                } catch (Exception e) {
                    logger.error(String.format("消息 %s MSGID：%s 序列化异常--> %s",requestName, msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(e)));
                }

                if (!StringUtils.isBlank(jsonMsg)) {
                    try(Jedis jedis = jedisPool.getResource()) {
                        jedis.lpush(requestName, jsonMsg);
                        isSuccess = true;
                    } catch (Exception e) {
                        logger.warn(String.format("消息 %s MSGID：%s 流转异常,尝试再次流转 --> %s",requestName, msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(e)));
                        Jedis jedis = null;
                        try {
                            jedis = jedisPool.getResource();
                            Thread.sleep(1000);
                            jedis.lpush(requestName, jsonMsg);
                            isSuccess = true;
                        } catch (Exception ex) {
                            logger.error(String.format("消息 %s MSGID：%s，lpush异常 --> %s",requestName, msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(ex)));
                        } finally {
                            releaseConnection(jedis);
                        }
                    }
                }
        }
        return isSuccess;
    }

    /**
     * stream flows from left.
     * 队列流动,‘从左进’
     * @param msg msg 参数将被流进队列
     * @return 队列流动情况
     */
    public boolean lpush(SealedMessage msg) {
        boolean isSuccess = false;
        String jsonMsg = null;
        // The key here is the message's own request name; clientUploadFile and keepAlived messages
        // land in the empty case, are not queued, and false is returned for them.
        String requestName = msg.getHeader().getRequestName();

        switch (requestName) {
            case "clientUploadFile":
            case "keepAlived":
                break;
            default:

                try {
                    jsonMsg = JacksonUtil.getInstance().toJson(msg);
                } catch (Exception e) {
                    logger.error(String.format("消息 %s MSGID：%s 序列化异常--> %s",requestName, msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(e)));
                }

                if (!StringUtils.isBlank(jsonMsg)) {
                    try(Jedis jedis = jedisPool.getResource()) {
                        // LPUSH adds at the head, so together with rpop the list behaves as a FIFO
                        // queue.
                        jedis.lpush(msg.getHeader().getRequestName(), jsonMsg);
                        isSuccess = true;
                    } catch (Exception e) {
                        logger.warn(String.format("消息 %s MSGID：%s 流转异常，尝试再次流转-->%s",requestName, msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(e)));
                        Jedis jedis = null;
                        try {
                            Thread.sleep(1000);
                            jedis = jedisPool.getResource();
                            jedis.lpush(msg.getHeader().getRequestName(), jsonMsg);
                            isSuccess = true;
                        } catch (Exception ex) {
                            logger.error(String.format("消息 %s MSGID：%s，lpush异常 --> %s",requestName, msg.getHeader().getMsgId(), ErrorUtil.getStackMsg(ex)));
                        } finally {
                            releaseConnection(jedis);
                        }
                    }
                }
        }
        return isSuccess;
    }

    /**
     *  ‘从右出’，而且出队列,返回数据.
     * @param requestName requestName
     * @return 队列数据
     */
    public SealedMessage rpop(String requestName) {
        // Takes the oldest element, because writers push on the left: after pushing A and then B
        // the list is [B, A], and rpop returns A.
        String jsonMsg = null;
        SealedMessage sealedMessage = null;
        // Connection errors are not caught here and reach the caller; the connection goes back to
        // the pool before the JSON is parsed.
        try(Jedis jedis = jedisPool.getResource()) {
            jsonMsg = jedis.rpop(requestName);
        }

        if (!StringUtils.isBlank(jsonMsg)) {
            sealedMessage = JacksonUtil.getInstance().fromJson(jsonMsg, SealedMessage.class);
        } else {
            // An empty or missing list logs a warning and returns null.
            logger.warn(String.format("缓存对象不存在：%s",requestName));
        }
        return sealedMessage;
    }

    /**
     *  redis 的 string 类型，以request+Key 结构.
     *
     * @param requestName requestName
     * @param value value
     */
    public void putMap(String requestName, String value) {
        // Stores the value under requestName + "_Key", so "order" becomes "order_Key", and
        // replaces any earlier value.
        try(Jedis jedis = jedisPool.getResource()) {
            jedis.set(changeRequestKey( requestName), value);
        } catch (Exception e) {
            logger.warn(String.format("消息 %s 发送异常，尝试再次发送 --> %s %n,：%s",requestName, ErrorUtil.getStackMsg(e), value));
            Jedis jedis = null;
            try {
                Thread.sleep(1000);
                jedis = jedisPool.getResource();
                jedis.set(changeRequestKey( requestName), value);
            } catch (Exception ex) {
                logger.error(String.format("消息 %s 发送异常 --> %s %n,：%s",requestName, ErrorUtil.getStackMsg(ex),value));
            } finally {
                releaseConnection(jedis);
            }
        }
    }

    /**
     *  获取 requestName+key 的值  .
     *
     * @param requestName requestName
     * @return result
     */
    public String getByKey(String requestName) {
        // Returns null both when the key is absent and when any Throwable occurs, so callers
        // cannot tell the two cases apart.
        String value = null;
        try(Jedis jedis = jedisPool.getResource()) {
            value = jedis.get( changeRequestKey( requestName));
        } catch (Throwable e) {
            // 出错时返回 null
        }
        return value;
    }

    /**
     * 删除 requestName+key 的值  .
     * @param requestName requestName
     */
    public void removeMap(String requestName) {
        // Has no retry and no catch, so errors reach the caller.
        try(Jedis jedis = jedisPool.getResource()) {
            jedis.del( changeRequestKey(requestName));
        }
    }

    /**
     *  1.Redis有序集合和集合一样也是string类型元素的集合,且不允许重复的成员,不同的是每个元素都会关联一个double类型的分数.
     *  2.redis正是通过分数来为集合中的成员进行从小到大的排序。
     *  3.有序集合的成员是唯一的,但分数(score)却可以重复.
     *
     * @param requestName requestName
     * @param msgId msgId
     */
    public void putWithScore(String requestName, String msgId) {

        // zadd sets the score to 1.0 whether or not the msgId is already present, so adding it
        // again resets any count that increaseScore has built up.
        try(Jedis jedis = jedisPool.getResource()) {
            jedis.zadd( changeRequestKey(requestName), 1.0, msgId);
        } catch (Exception e) {
            logger.warn(String.format("新增 %s【Score】：1.0 异常，尝试再次处理 --> %s",requestName, ErrorUtil.getStackMsg(e)));
            Jedis jedis = null;
            try {
                Thread.sleep(1000);
                jedis = jedisPool.getResource();
                jedis.zadd(changeRequestKey(requestName), 1.0, msgId);
            } catch (Exception ex) {
                logger.error(String.format("新增 %s【Score】：1.0 异常 --> %s",requestName, ErrorUtil.getStackMsg(ex)));
            } finally {
                releaseConnection(jedis);
            }
        }

    }

    /**
     *  1.Redis有序集合和集合一样也是string类型元素的集合,且不允许重复的成员,不同的是每个元素都会关联一个double类型的分数.
     *  2.redis正是通过分数来为集合中的成员进行从小到大的排序.
     *  3.有序集合的成员是唯一的,但分数(score)却可以重复.
     * @param requestName requestName
     * @param msgId msgId
     */
    public void increaseScore(String requestName, String msgId) {

        try(Jedis jedis = jedisPool.getResource()) {
            // zincrby adds 1.0 and creates a missing msgId with score 1.0; putWithScore followed
            // by two increaseScore calls leaves the score at 3.0.
            jedis.zincrby(changeRequestKey(requestName), 1.0, msgId);
        } catch (Exception e) {
            logger.warn(String.format("增加 %s【Score】：+1.0 异常，尝试再次处理 --> %s",requestName, ErrorUtil.getStackMsg(e)));
            Jedis jedis = null;
            try {
                Thread.sleep(1000);
                jedis = jedisPool.getResource();
                jedis.zincrby(changeRequestKey(requestName), 1.0, msgId);
            } catch (Exception ex) {
                logger.error(String.format("增加 %s【Score】：+1.0 异常 --> %s",requestName, ErrorUtil.getStackMsg(ex)));
            } finally {
                releaseConnection(jedis);
            }
        }
    }

    /**
     *  1.Redis有序集合和集合一样也是string类型元素的集合,且不允许重复的成员,不同的是每个元素都会关联一个double类型的分数.
     *  2.redis正是通过分数来为集合中的成员进行从小到大的排序.
     *  3.有序集合的成员是唯一的,但分数(score)却可以重复.
     * @param requestName requestName
     * @param score score
     * @return result
     */
    public Set<String> getMsgIdByScore(String requestName, int  score) {
        // min and max are both score, so only members with exactly that score match, for example
        // score 3 for a msgId added once and incremented twice. Errors give null rather than an
        // empty set.
        Set result = null;
        try(Jedis jedis = jedisPool.getResource()) {
            // 检索指定分数的记录
            result = jedis.zrangeByScore(changeRequestKey(requestName), score, score);

        } catch (Throwable e) {
            // 出错时返回 null
        }
        return result;
    }

    /**
     *  1.Redis有序集合和集合一样也是string类型元素的集合,且不允许重复的成员,不同的是每个元素都会关联一个double类型的分数.
     *  2.redis正是通过分数来为集合中的成员进行从小到大的排序。
     *  3.有序集合的成员是唯一的,但分数(score)却可以重复.
     * @param requestName requestName
     * @param score score
     */
    public void removeByScore(String requestName, int score) {

        try(Jedis jedis = jedisPool.getResource()) {
            // Removes every member whose score equals score exactly, leaving the other members in
            // place.
            jedis.zremrangeByScore(changeRequestKey( requestName), score, score);
        } catch (Exception e) {
            logger.warn(String.format("移除 %s【Score】：%d 异常，尝试再次处理 --> %s",requestName, score, ErrorUtil.getStackMsg(e)));
            Jedis jedis = null;
            try {
                Thread.sleep(1000);
                jedis = jedisPool.getResource();
                jedis.zremrangeByScore(changeRequestKey( requestName), score, score);
            } catch (Exception ex) {
                logger.error(String.format("移除 %s【Score】：%d 异常 --> %s",requestName, score, ErrorUtil.getStackMsg(ex)));
            } finally {
                releaseConnection(jedis);
            }
        }


    }

    /**
     * True only when the server answers PONG, compared case-insensitively; any error is logged at
     * debug level and gives false.
     */
    public boolean ping() {
        String rstr = null;
        try(Jedis jedis = jedisPool.getResource()){
            rstr = jedis.ping();
        } catch (Exception e){
            logger.debug(String.format("%s redis ping exception：%s", "【调试】", ErrorUtil.getStackMsg(e)));
        }
        if (StringUtils.equalsIgnoreCase(rstr, "PONG")) {
            return true;
        }
        return false;
    }

    /**
     * 获取外部request格式的redis的key,避免出现混用时key冲突导致数据错乱
     *
     * @param requestName requestName
     * @return key
     */
    protected String changeRequestKey(String requestName) {
        // The "_Key" suffix keeps the string and sorted-set keys apart from the list and channel
        // names, which use the bare request name.
        return requestName + "_Key";
    }

    /**
     * close on a pooled Jedis returns it to the pool, so each connection borrowed for a retry must
     * pass through here.
     */
    protected void releaseConnection(Jedis jedis) {
        if (jedis != null) {
            jedis.close();
        }
    }

    /**
     * Clears client and jedisPool under the same lock that getInstance uses; the next getInstance
     * rebuilds the pool with the host, port and password read in the static block.
     */
    public void destory(){
        synchronized (RedisClient.class){
            if(jedisPool != null){
                jedisPool.destroy();
            }
            client = null;
            jedisPool = null;
        }
    }
}
