/*
 * Runs a polling consumer that, while redis.consumers.listener.switch is "on", pops messages on a
 * java.util.Timer thread from the upload-queue list that RedisClient.lpush2 fills and passes each
 * to ResponseHandler.handler. call names the current thread and starts the consumer, recycle
 * starts it again when isDead reports true, and stop cancels the timer. The shared RedisClient is
 * created in the static block only when the switch is on.
 */
package com.calnelor.apollo.client.base.redis;

import com.calnelor.apollo.client.base.api.helpers.ResponseHandler;
import com.calnelor.apollo.client.base.transport.NettyTCPClient;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Description: 消费者线程.<br>
 *
 */
public class RedisCustomerThread extends ApolloThread {

    private static Logger logger = LoggerFactory.getLogger(RedisCustomerThread.class);
    private Timer timer = null;
    private static ClientConfig clientConfig = ClientConfig.getConfig();
    private static NettyTCPClient nettyTCPClient = null;

    private static RedisClient redisClient = null;

    private static final String KEY_QUEUE_REQ = "client.request.queue";
    private static final String KEY_SPEND_TIME = "redis.spend.timer";

    /**
     * Extra pause taken inside the task when the queue is empty.
     */
    private final Long WAIT_TIME = 3 * 1000L;

    private static final String  KEY_REDIS_CONSUMERS_LISTENER_SWITCH = "redis.consumers.listener.switch";
    static {
        // redisClient stays null when the switch is off; start then schedules nothing, so the task
        // never reads it.
        String on_off = clientConfig.getProperty(KEY_REDIS_CONSUMERS_LISTENER_SWITCH);
        if (StringUtils.equalsIgnoreCase(on_off, "on")) {
            redisClient = RedisClient.getInstance();
        }
        nettyTCPClient = NettyTCPClient.getValidNettyClient();
    }

    public RedisCustomerThread(String threadName) {
        setThreadName(threadName);
    }

    @Override
    public void stop() {
        super.stop();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void recycle() {
        if (isDead()) {
            start();
        }
    }

    /**
     * 用来代替run方法,一般启动此方法,创建Timer Task.
     *
     * @return null
     * @throws Exception
     */
    public Object call() throws Exception {
        Thread.currentThread().setName(getThreadName());
        start();
        return null;
    }

    private void start() {
        String on_off = clientConfig.getProperty(KEY_REDIS_CONSUMERS_LISTENER_SWITCH);
        logger.info(String.format("【redis---消费者】switch：%s", on_off));
        if (StringUtils.equals(on_off, "on")) {
            timer = new Timer();
            // redis.spend.timer gives the delay in ms between runs; Timer.schedule runs at a fixed
            // delay, so an empty queue is polled about every period + 3000 ms.
            Long period = clientConfig.getLongProperty(KEY_SPEND_TIME);
            logger.info(String.format("【redis---消费者】消费频率：%d ms", period));
            timer.schedule(createCustomerTimerTask(), 0L, period);
            logger.info("【redis---消费者】success");
            super.recycle();
        }

    }

    protected TimerTask createCustomerTimerTask() {
        String queueRequest = RedisClient.REDIS_UPLOAD_QUEUE_CACHE;
        logger.info(String.format("【redis---消费者】消费队列为：%s", queueRequest));
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SealedMessage msg = null;
                try {
                   // rpop errors are caught because a TimerTask that throws would cancel its Timer
                   // and stop all later polls.
                   msg = redisClient.rpop(queueRequest);
                } catch (Exception e) {
                    logger.error("【redis】获取消息时出现异常：" + ErrorUtil.getStackMsg(e));
                }

                if (null == msg) {
                    try {
                        // Sleeping inside the task holds up the next run, because one Timer thread
                        // runs its tasks one at a time.
                        Thread.sleep(WAIT_TIME);
                    } catch (InterruptedException e) {
                        logger.error("【redis】等待队列消息时出现异常：" + ErrorUtil.getStackMsg(e));
                    }
                    return;
                }
                // Stores the queue name as both key and value in the header's others map before
                // the message is handed on.
                msg.getHeader().getOthers().put(queueRequest, queueRequest);

                ResponseHandler.handler(msg);
            }
        };
        return task;
    }
}
