/*
 * Wraps an array of Jedis connection pools, indexed 0 to M-1, behind operations for locks,
 * publish/subscribe, list queues, key/value pairs and sorted sets. Every operation borrows a
 * connection through getJedis, which skips nodes recorded in the parent's error-node store, and
 * hands it back through recycleJedisOjbect in a finally block. Most writes go to each reachable
 * pool; reads and pops stop at the first pool that returns data; publish, lpush and batchPush pick
 * one pool at random. setJedisPools and setM must be called before any operation, because every
 * loop bound and range check reads both.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.pubsub.intf.IPubSubListener;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.Pipeline;

public abstract class AbstractRedisCacheManager extends AbstractCacheManager implements IRedisCacheApi{

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Reply Redis gives when SET stored the value; tryGetLock compares the reply against it.
     */
    private static final String LOCK_SUCCESS = "OK";
    private static final String SET_IF_NOT_EXIST = "NX";
    private static final String SET_WITH_EXPIRE_TIME = "PX";
    /**
     * Count the release script returns when it deleted the key; eval yields a Long, so a Long
     * constant is needed for equals to match.
     */
    private static final Long RELEASE_SUCCESS = 1L;

    /**
     * One pool per node, looked up by index in getJedis and set only through setJedisPools.
     */
    private JedisPool[] jedisPools;

    private int M;

    private RedisCacheConfig redisConfig;

    /**
     * Only the config is built here; the pools and M stay unset until their setters run.
     */
    public AbstractRedisCacheManager(Type type){
        super();
        this.redisConfig = new RedisCacheConfig(type);
    }

    @Override
    public boolean tryGetLock(String key, String requestId, int expiredSeconds){
        boolean lock = false;
        // A zero timeout falls back to 5 seconds; negative values pass through unchanged.
        if(expiredSeconds == 0){
            expiredSeconds = 5;
        }
        // Converted to milliseconds for PX, so 0 becomes 5 and then 5000.
        expiredSeconds = expiredSeconds *1000;
        Jedis jedis = null;
        // Only the first pool that yields a connection is tried: the break after finally ends the
        // loop whether or not the key was set.
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null == jedis){
                continue;
            }else{
                try{
                    // NX stores requestId only if the key is absent, and PX expires the key after
                    // the timeout, so a lock that is never released frees itself.
                    String result = jedis.set(key, requestId, redis.clients.jedis.params.SetParams.setParams().nx().px(expiredSeconds));
                    if(LOCK_SUCCESS.equals(result)){
                        lock = true;
                    }else{
                        lock = false;
                    }
                }finally{
                    recycleJedisOjbect(jedis);
                }
                break;
            }
        }
        return lock;
    }

    @Override
    public boolean releaseDistributedLock(String lockKey, String requestId) {
        boolean released = false;
        Jedis jedis = null;
        // The compare and the delete run as one script, so a key that expired and was taken under
        // another requestId is left in place.
        String script = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
        // The script runs on each reachable pool, and the method returns true if any pool deleted
        // the key.
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    Object result = jedis.eval(script, Collections.singletonList(lockKey), Collections.singletonList(requestId));
                    if(RELEASE_SUCCESS.equals(result)){
                        released = true;
                    }
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
        return released;
    }

    @Override
    public boolean publish(String msg, String channel){
        boolean isSuccess = false;
        Jedis jedis = null;
        // A random starting pool spreads messages across nodes.
        int i = getRandom().nextInt(M);

        try{
            jedis = getJedis(i);
            // On a miss, i is decremented and the fallback is chosen from it. With M=4 and start
            // 2, i becomes 1 and pool 1 is used. With start 3, i becomes 2, which equals M-2, so
            // pool 0 is used. With start 0, i becomes -1 and pool 1 is used.
            if(null == jedis){
                if(--i >= 0 && i < M-2){
                    jedis = getJedis(i);
                }else if(i == M-2){
                    jedis = getJedis(0);
                }else
                    jedis = getJedis(i+2);
            }

            // A null connection here throws, which the catch below turns into a logged error and a
            // false result.
            jedis.publish(channel, msg);
            isSuccess = true;
        }catch(Exception e){
            ApolloLoggerFactory.getFactory().loggerError(logger, redisConfig.getType() + "publish异常：{}，请运维立即检查Redis并重启Server服务:{}", msg, ErrorUtil.getStackMsg(e));
            return isSuccess;
        }finally{
            recycleJedisOjbect(jedis);
        }
        return isSuccess;
    }

    @Override
    public void subscribe(List<JedisPubSub> listeners, String... channels) {
        // One long-running thread is started for each pool that gives a connection at call time;
        // pools that give none get no subscriber.
        for(int i = 0; i < M; i++){
            // The one-element array lets the anonymous thread swap in a new connection while the
            // variable itself stays effectively final.
            final Jedis[] jedis = new Jedis[]{getJedis(i)};
            if(null == jedis[0]){
                continue;
            }

            final int finalI = i;
            ApolloThread apolloThread = new ApolloThread(){
                @Override
                public Object call() {
                    logger.info("redis subscribe " + finalI);
                    for (; !isDead(); ) {
                        try{
                            logger.info(finalI + " redis subscribe ...");
                            // subscribe blocks until the connection ends. listeners is read by
                            // pool index, so it needs an entry for every subscribed index.
                            jedis[0].subscribe(listeners.get(finalI), channels);
                        }catch(Exception e){
                            logger.error(finalI + " redis listener subscribe 失败，请运维立即检查Redis并重启Server服务");
                            ApolloDdingFactory.getFactory().sendDdingNotice(finalI + " redis listener subscribe 失败，请运维立即检查Redis并重启Server服务:" + ErrorUtil.getStackMsg(e));
                            if(null != getPubSubListener()){
                                getPubSubListener().onError(IPubSubListener.PubSubStatus.CONNECTED_FAILED, "redis listener failed");
                            }
                        }catch(Error er){
                            logger.error(finalI + " redis listener subscribe 失败，请运维立即检查Redis并重启Server服务");
                            ApolloDdingFactory.getFactory().sendDdingNotice(finalI + " redis listener subscribe 失败，请运维立即检查Redis并重启Server服务:" + ErrorUtil.getStackMsg(er));
                            if(null != getPubSubListener()){
                                getPubSubListener().onError(IPubSubListener.PubSubStatus.CONNECTED_FAILED, "redis listener failed");
                            }
                        }finally{
                            // After each exit the connection is returned, the thread waits 3
                            // seconds and borrows a fresh one, repeating until isDead reports
                            // true.
                            recycleJedisOjbect(jedis[0]);
                            try{
                                Thread.sleep(3000);
                            }catch(InterruptedException e){
                                logger.error(ErrorUtil.getStackMsg(e));
                            }
                            jedis[0] = getJedis(finalI);
                        }
                    }
                    return true;
                }
            };
            apolloThread.setThreadName("redis-subscribe-" + i);
            ApolloThreadPool.getInstance().submit(apolloThread);
        }

    }

    @Override
    public boolean lpush(String key, String msg) {
        boolean isSuccess = false;
        // Uses the same random pick and fallback as publish; a failure is logged and returns
        // false.
        int i = getRandom().nextInt(M);

        Jedis jedis = null;
        try{
            jedis = getJedis(i);
            if(null == jedis){
                if(--i >= 0  && i < M-2){
                    jedis = getJedis(i);
                }else if(i == M-2){
                    jedis = getJedis(0);
                }else
                    jedis = getJedis(i+2);
            }

            jedis.lpush(key, msg);
            isSuccess = true;
        }catch(Exception e){
            logger.error("Redis消息发布失败:" + msg + "  " + e.getMessage());
            return isSuccess;
        }finally{
            recycleJedisOjbect(jedis);
        }
        return isSuccess;
    }

    @Override
    public void batchPush(String key, List<String> msgList){
        int i = getRandom().nextInt(M);
        Jedis jedis = null;

        try{
            jedis = getJedis(i);
            if(null == jedis){
                if(--i >= 0  && i < M-2){
                    jedis = getJedis(i);
                }else if(i == M-2){
                    jedis = getJedis(0);
                }else
                    jedis = getJedis(i+2);
            }

            Pipeline pipeline = jedis.pipelined();
            // The pushes are queued between MULTI and EXEC, so they apply as one transaction on
            // the chosen node.
            pipeline.multi();

            for(String msg : msgList){
                // Blank messages are skipped rather than pushed.
                if(StringUtils.isNotBlank(msg)){
                    pipeline.lpush(key, msg);
                }
            }
            pipeline.exec();
        }catch(Exception e){
            logger.error("Redis消息批量PUSH失败:" + key + "  " + e.getMessage());
        }finally{
            recycleJedisOjbect(jedis);
        }
    }

    public String brpop(String key){
        String result = null;
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null == jedis){
                continue;
            }else{
                try{
                    // Waits up to 2 seconds; the reply is a key/value pair, so index 1 holds the
                    // popped value.
                    List<String> jsonMsgList = jedis.brpop(2, key);
                    // An empty reply moves on to the next pool, and finally still returns the
                    // connection. With every pool empty, the call can wait 2 seconds per pool.
                    if(!CollectionUtils.isNotEmpty(jsonMsgList)){
                        continue;
                    }else{
                        result = jsonMsgList.get(1);
                    }
                }finally{
                    recycleJedisOjbect(jedis);
                }
                break;
            }
        }
        return result;
    }

    @Override
    public String rpop(String key) {
        String result = null;
        Jedis jedis = null;

        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null == jedis){
                continue;
            }else{
                try{
                    result = jedis.rpop(key);
                    // An empty result tries the next pool; the first non-empty value ends the
                    // search.
                    if(!StringUtils.isNotEmpty(result)){
                        continue;
                    }
                }finally{
                    recycleJedisOjbect(jedis);
                }
                break;
            }
        }

        // The 10 ms pause when nothing was found slows callers that poll in a tight loop.
        if(StringUtils.isBlank(result)){
            try {
                Thread.sleep(10);
            }catch (InterruptedException e){
                logger.error(e.getMessage());
            }
        }
        return result;
    }

    public List<String> brpop(String... keys) {
        List<String> msgList = null;
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null == jedis){
                continue;
            }else{
                try{
                    // Blocks up to 2 seconds across all given keys and returns the raw key/value
                    // reply. If no pool had data, the result is whatever the last pool tried
                    // returned.
                    msgList = jedis.brpop(2, keys);
                    if(!CollectionUtils.isNotEmpty(msgList)){
                        continue;
                    }
                }finally{
                    recycleJedisOjbect(jedis);
                }
                break;
            }
        }
        return msgList;
    }

    /**
     * Closing a pooled Jedis hands it back to its pool. Null is ignored, so finally blocks can
     * call this even when no connection was obtained.
     */
    public void recycleJedisOjbect(Jedis jedis){
        if(null != jedis){
            jedis.close();
        }
    }

    public void putMap(String key, String value){
        logger.info("redis put map key" + key + " value:" + value);
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    // Written to each reachable pool. The _Key suffix is shared with get,
                    // removeMap, delete and expire, so those methods see keys written here.
                    jedis.set(key+"_Key", value);
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
    }

    @Override
    public String get(String key){
        Jedis jedis = null;
        String value = null;

        for( int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    value = jedis.get(key + "_Key");
                    // A blank value falls through to the next pool, so a key missing on one node
                    // can still be read from another.
                    if(!StringUtils.isNotBlank(value)){
                        continue;
                    }
                }finally{
                    recycleJedisOjbect(jedis);
                }
                break;
            }
        }
        return value;
    }

    /**
     * synchronized only orders calls made on this instance; other processes are not affected.
     */
    public synchronized void removeMap(String key){
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try {
                    jedis.del(key + "_Key");
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
    }

    public synchronized void putWithScore(String requestName, String msgId){
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    // zadd sets the score to 1 even for an existing member, so a member at score 3
                    // goes back to 1.
                    jedis.zadd(requestName + "_Key", 1, msgId);
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
    }

    public synchronized void increaseScore(String requestName, String msgId){
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    // Adds 1 on each pool; a member not yet in the set counts from 0, so it
                    // becomes 1.
                    jedis.zincrby(requestName + "_Key", 1, msgId);
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
    }

    public Set<String> getMsgIdByScore(String requestName, int score){
        Set<String> result = null;
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    // min and max are both score, so only exact matches return. For example, score
                    // 2 selects members incremented once after putWithScore.
                    result = jedis.zrangeByScore(requestName + "_Key", score, score);
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
            // This check sits outside the null test, so a skipped pool keeps the previous result
            // and the search continues until some pool returns members.
            if(CollectionUtils.isNotEmpty(result)){
                break;
            }
        }
        return result;
    }

    public void removeByScore(String requestName, int score){
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    jedis.zremrangeByScore(requestName + "_Key", score, score);
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
    }

    @Override
    public Long llen(String key){
        Long len = 0L;
        Jedis jedis = null;
        for(int i = 0 ; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    // Lengths are summed across pools because lpush puts each message on only one
                    // of them; lengths of 3 and 2 give 5.
                    len += jedis.llen(key);
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
        return len;
    }

    @Override
    public synchronized void delete(String key){
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try {
                    jedis.del(key + "_Key");
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
    }

    @Override
    public synchronized void expire(String key, String value, int seconds){
        // Non-positive seconds are ignored. SETEX writes the value and its time to live together,
        // so any existing value is overwritten.
        if(seconds <= 0){
            return;
        }
        Jedis jedis = null;
        for(int i = 0; i < M; i++){
            jedis = getJedis(i);
            if(null != jedis){
                try{
                    jedis.setex(key+"_Key", seconds, value);
                }finally{
                    recycleJedisOjbect(jedis);
                }
            }
        }
    }

    private Jedis getJedis(int k){
        Jedis jedis = null;
        // An index outside 0 to M-1 only logs a warning and returns null.
        if(k>=0 && k<M){
            // A node recorded as failed is not used directly. Instead, one probe runs while the
            // 999 entry is absent.
            if(null != getErrorNodes().getIfPresent(k+"")){
                logger.warn("Redis节点" + k + "存在连接故障");
                if(null == getErrorNodes().getIfPresent("999")){
                    // While the 999 entry stays in the store, other callers skip the probe and get
                    // null.
                    getErrorNodes().put("999", IPubSubListener.PubSubStatus.CONNECTED_FAILED);
                    try{
                        jedis = jedisPools[k].getResource();
                        if(jedis.isConnected()){
                            // A connected probe clears every error entry, including 999. The probe
                            // connection is returned to the caller whether or not it was
                            // connected.
                            getErrorNodes().invalidateAll();
                        }
                    }catch(Exception e){
                        logger.error(k + " redis pool refresh failed :" + ErrorUtil.getStackMsg(e));
                    }
                }
            }else{
                JedisPool jedisPool = jedisPools[k];

                if(null != jedisPool && !jedisPool.isClosed()){
                    try{
                        // Up to 20 borrows are tried, and each unconnected one is handed back. If
                        // all 20 fail, the method returns null.
                        for(int t = 0; t < 20; t++){
                            jedis = jedisPool.getResource();
                            if(jedis.isConnected()){
                                break;
                            }
                            recycleJedisOjbect(jedis);
                            jedis = null;
                        }
                    }catch(Exception e){
                        // A pool exception marks the node as failed, so later calls take the probe
                        // path above.
                        addErrorNodeIndex(k, IPubSubListener.PubSubStatus.CONNECTED_FAILED);
                        logger.error("Redis ip reset:"+e.getMessage());
                    }
                }else{
                    // A missing or closed pool is also recorded as failed.
                    addErrorNodeIndex(k, IPubSubListener.PubSubStatus.CONNECTED_FAILED);
                    logger.error("Redis节点" + (k+1) + "连接池无效");
                }
            }
        }else{
            logger.warn("Redis节点序号不能小于0,也不能大于"+  (M-1));
            logger.warn("Redis节点序号不能小于0,也不能大于"+  (M-1));
        }
        return jedis;
    }

    public RedisCacheConfig getRedisConfig() {
        return redisConfig;
    }

    public JedisPool[] getJedisPools() {
        return jedisPools;
    }

    public void setJedisPools(JedisPool[] jedisPools) {
        this.jedisPools = jedisPools;
    }

    public int getM() {
        return M;
    }

    public void setM(int m) {
        M = m;
    }
}
