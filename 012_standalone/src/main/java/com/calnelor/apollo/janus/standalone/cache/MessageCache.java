/*
 * Keeps request messages in memory as one bounded FIFO queue per consumer code, shared statically
 * by every instance. addMessage stamps a receipt time and offers into the queue, and
 * getOneMessages polls from it. startTask first reloads persisted messages from the database under
 * a named lock, then starts a thread that repeatedly moves messages older than an hour into the
 * database and reloads them. It also starts pull tasks when enabled. stopTask drains every queue
 * into the database, tagging each record with this process's id.
 */
package com.calnelor.apollo.janus.standalone.cache;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.calnelor.apollo.janus.standalone.entity.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.entity.MessageCacheRecord;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.service.impl.ConsistJobLockServiceImpl;
import com.calnelor.apollo.janus.standalone.service.impl.MessageCacheRecordServiceImpl;
import com.calnelor.apollo.janus.standalone.service.impl.MessageOverstockStaticsServiceImpl;
import com.calnelor.apollo.janus.standalone.task.PullMessageTask;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MessageCache {
    private static final Logger log = LoggerFactory.getLogger(MessageCache.class);

    /**
     * Generated once per JVM at class load. It is written as containerId on every saved record and
     * passed to loadMessage when restoring.
     */
    public static final String uuid = SnowflakeIdWorker.getId();
    /**
     * Static, so all instances share it; key is the consumer code, value is that consumer's queue.
     */
    private static volatile ConcurrentHashMap<String, BlockingQueue<RequestMessage>> cache = new ConcurrentHashMap<String, BlockingQueue<RequestMessage>>(128);


    @Autowired
    MessageOverstockStaticsServiceImpl messageOverstockStaticsService;

    @Autowired
    MessageCacheRecordServiceImpl messageCacheRecordService;
    @Autowired
    ConsistJobLockServiceImpl lockService;

    /**
     * Default 1; startPullMessageThread caps it at half the processor count.
     */
    @Value("${message-cache.thread-pool.size:1}")
    private Integer threadPoolSize;
    /**
     * Default 10; startPullMessageThread resets any value outside 2..60 back to 10.
     */
    @Value("${message-cache.thread-pool.wait-time:10}")
    private Integer threadPoolWaitTime;
    /**
     * Default 5; startPullMessageThread resets any value outside 1..20 to 1, not to 5.
     */
    @Value("${message-cache.queue-size:5}")
    private Integer queueSize;
    /**
     * Pull tasks are started only when this is true; recovery and the expiry thread run
     * regardless.
     */
    @Value("${message-cache.enable:false}")
    private boolean messageCacheEnable;


    /**
     * Unlike getOneMessages, this lookup does not create a queue; both a blank code and an unknown
     * code give 0.
     */
    public Integer getQueueSize(String consumerCode) {
        if (StringUtils.isBlank(consumerCode)) {
            return 0;
        }

        BlockingQueue<RequestMessage> queue = cache.get(consumerCode);
        if (queue == null) {
            return 0;
        }
        return queue.size();
    }

    /**
     * Returns false for a blank code or null message, when the queue is full (offer does not
     * block), or on any exception.
     */
    public boolean addMessage(String consumerCode, RequestMessage message) {
        if (StringUtils.isBlank(consumerCode) || message == null) {
            return false;
        }
        try {
            // The timestamp is stored as a decimal string of milliseconds; the expiry thread
            // parses it back to compute age. Any earlier value is overwritten, so a recovered
            // message starts aging from now.
            message.getInnerProps().put("messageCacheReceiveTimestamp", System.currentTimeMillis() + "");
            // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent first adds for one
            // code share a single queue. Capacity is fixed at 1000 and does not depend on
            // queueSize.
            BlockingQueue<RequestMessage> queue = cache.computeIfAbsent(consumerCode, k -> new ArrayBlockingQueue<>(1000));
            return queue.offer(message);
        } catch (Exception e) {
            log.error("addMessage  error ,{}", ErrorUtils.getStackMsg(e));
        }
        return false;
    }

    /**
     * Non-blocking: returns null at once when the queue is empty. As a side effect it creates an
     * empty queue for a code not seen before.
     */
    public RequestMessage getOneMessages(String consumerCode) {
        try {
            if (StringUtils.isBlank(consumerCode)) {
                return null;
            }

            BlockingQueue<RequestMessage> queue = cache.computeIfAbsent(consumerCode, k -> new ArrayBlockingQueue<>(1000));

            RequestMessage requestMessage = queue.poll();
            return requestMessage;
        } catch (Exception e) {
            log.error("getOneMessages  error ,{}", ErrorUtils.getStackMsg(e));
        }
        return null;
    }


    public void startTask() {
        log.info("startTask");
        // Recovery runs before the expiry thread starts, so restored messages are already queued
        // when its first scan happens.
        recoverMessageFromDb();
        startExpireMessageReDispatcherTask();
        if (messageCacheEnable) {
            startPullMessageThread();
        }
    }


    /**
     * 从数据库中恢复数据到内存中
     */
    public void recoverMessageFromDb() {
        // Tracks whether this call took the lock, so the finally block releases only a lock it
        // acquired.
        boolean flag = false;
        try {
            flag = lockService.setnx("janus:standalone:messageCacheRecoverFromDbLock");
            log.info("recoverMessageFromDb lock: {} ,flag : {}", "janus:standalone:messageCacheRecoverFromDbLock", flag);
            // When setnx returns false, recovery is skipped entirely and no lock is deleted.
            if (flag) {
                List<MessageCacheRecord> lists = messageCacheRecordService.loadMessage(uuid);
                if (CollectionUtils.isNotEmpty(lists)) {
                    List<String> ids = new ArrayList<>();
                    for (MessageCacheRecord record : lists) {
                        // Only records that were re-queued, or that recoverMessage treats as done,
                        // are collected for deletion. Records refused because a queue is full stay
                        // in the database for a later pass.
                        if (recoverMessage(record.getContent())) {
                            ids.add(record.getId());
                        }
                    }
                    if (CollectionUtils.isNotEmpty(ids)) {
                        QueryWrapper<MessageCacheRecord> queryWrapper = new QueryWrapper<MessageCacheRecord>();
                        // Deletes all recovered records in one statement, keyed by their ids.
                        queryWrapper.in("id", ids);
                        messageCacheRecordService.remove(queryWrapper);
                    }
                }
            }
        } catch (Exception e) {
            log.error("recoverMessageFromDb error : {}", ErrorUtils.getStackMsg(e));
        } catch (Throwable throwable) {
            log.error("recoverMessageFromDb error : {}", ErrorUtils.getStackMsg(throwable));
        } finally {
            if (flag) {
                lockService.deleteLockByTag("janus:standalone:messageCacheRecoverFromDbLock");
            }
        }
    }


    /**
     * 定期将缓存超过一小时的消息保存到数据库，再从数据库恢复到内存中
     */
    private void startExpireMessageReDispatcherTask() {
        // The loop condition is checked only at the top of each cycle, so the thread ends after
        // the cycle in which isSpringReady becomes false.
        Thread t = new Thread(() -> {
            while (StandaloneTaskUtils.isSpringReady) {
                try {
                    // Sleeps three minutes before and three minutes after each scan, then runs
                    // recovery, so a full cycle takes about six minutes plus work time.
                    TimeUnit.MINUTES.sleep(3);
                    List<MessageCacheRecord> list = new ArrayList<>();
                    Date now = new Date();
                    // Computed once per cycle, so every record saved in the same cycle shares the
                    // same creation time and date prefix.
                    String createdTime = DateUtils.format(now, "yyyy-MM-dd HH:mm:ss");
                    String ymd = DateUtils.format(now, "yyyyMMdd");
                    if (cache != null && cache.size() > 0) {
                        for (Map.Entry<String, BlockingQueue<RequestMessage>> entry : cache.entrySet()) {


                            String consumerCode = entry.getKey();
                            BlockingQueue<RequestMessage> queue = entry.getValue();
                            // A break to this label leaves only the current consumer's queue; the
                            // for loop continues with the next consumer.
                            redo:
                            while (queue != null && queue.size() > 0) {
                                // Polls from the head, oldest first, until it meets a message
                                // younger than an hour. For example, [A 2h, B 10min, C] saves A,
                                // re-offers B to the tail and stops, leaving [C, B].
                                RequestMessage msg = queue.poll();
                                if (msg != null) {
                                    long messageCacheReceiveTimestamp = 10000;
                                    // A message with no receipt time is stamped now and put back,
                                    // so its age counts from this scan.
                                    if (msg.getInnerProps().get("messageCacheReceiveTimestamp") == null || ((String) msg.getInnerProps().get("messageCacheReceiveTimestamp")).trim().equals("")) {
                                        msg.getInnerProps().put("messageCacheReceiveTimestamp", System.currentTimeMillis() + "");
                                        //我们在吧这条消息捞出来了，为了重新这消息时间赋值我们是否需要将它再重新入队列了，我们准备吧循环 退出掉
                                        queue.offer(msg);
                                        break redo;
                                    } else {
                                        long temp = Long.valueOf((String) msg.getInnerProps().get("messageCacheReceiveTimestamp"));
                                        // Age in whole seconds; a stamp 3,700,000 ms old gives
                                        // 3700, which exceeds 3600 and is saved.
                                        messageCacheReceiveTimestamp = (System.currentTimeMillis() - temp) / 1000;
                                    }

                                    if (messageCacheReceiveTimestamp > 3600) {

                                        // The consumer code is stored inside the message because
                                        // recoverMessage needs it to route the message back to the
                                        // right queue.
                                        msg.getInnerProps().put("consumerCode", consumerCode);
                                        msg.getInnerProps().put("messageCacheReceiveTimestamp", "");

                                        String messageExpireTimes = (String) msg.getInnerProps().get("messageCacheExpireTimes");
                                        Integer expireTimes = 1;
                                        // Counts how many times the message has been persisted: a
                                        // missing or empty value gives 1, and "2" becomes 3.
                                        if (messageExpireTimes == null || "".equals(messageExpireTimes)) {
                                            expireTimes = 1;
                                        } else {
                                            expireTimes = Integer.valueOf(messageExpireTimes) + 1;
                                        }
                                        msg.getInnerProps().put("messageCacheExpireTimes", expireTimes + "");
                                        String saveMessage = JacksonUtil.getInstance().toJson(msg);
                                        // The id is the 8-digit date of this cycle followed by a
                                        // snowflake id.
                                        String id = ymd + SnowflakeIdWorker.getId();
                                        MessageCacheRecord record = new MessageCacheRecord();
                                        record.setId(id);
                                        record.setContainerId(uuid);
                                        record.setExpireTimes(expireTimes);
                                        record.setContent(saveMessage);
                                        record.setCreatedTime(createdTime);
                                        list.add(record);
                                    } else {
                                        //我们在吧这条消息捞出来了，为了重新这消息时间赋值我们是否需要将它再重新入队列了，我们准备吧循环 退出掉
                                        queue.offer(msg);
                                        break redo;
                                    }
                                }
                            }
                        }
                    }
                    if (CollectionUtils.isNotEmpty(list)) {
                        // One batch insert after all queues have been scanned; nothing is written
                        // when no message was old enough.
                        messageCacheRecordService.addBatch(list);
                    }
                    TimeUnit.MINUTES.sleep(3);
                } catch (Exception e) {
                    log.error(ErrorUtils.getStackMsg(e));
                } catch (Throwable throwable) {
                    log.error(ErrorUtils.getStackMsg(throwable));
                }
                // Runs after every cycle, even after an exception. Restored messages get a fresh
                // timestamp, so a long-waiting message moves between memory and database about
                // once an hour, with its expire count rising each time.
                recoverMessageFromDb();
            }
        }, "startExpireMessageReDispatcherTask");
        t.start();
    }


    /**
     * 将数据库中保存的消息解析后重新放入缓存，缓存已满时返回false
     */
    private boolean recoverMessage(Object obj) {
        // Returns false only when addMessage refuses the message; blank, unparsable or null
        // content returns true so the caller deletes the record.
        try {
            String str = (String) obj;
            if (StringUtils.isNotBlank(str)) {
                RequestMessage msg = (RequestMessage) JacksonUtil.getInstance().fromJson(str, RequestMessage.class);
                if (msg != null) {
                    // Reads the consumer code written before saving; if it is missing, addMessage
                    // rejects the message and the record is kept.
                    String consumerCode = (String) msg.getInnerProps().get("consumerCode");
                    return addMessage(consumerCode, msg);
                }
            }
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
        return true;
    }

    /**
     * 容器及去后将缓存中的数据，保存到数据库中
     */
    public void stopTask() {
        // Drains every queue completely, regardless of age, and writes the same record format as
        // the expiry thread in one batch.
        try {
            log.info("stopTask");
            List<MessageCacheRecord> list = new ArrayList<>();
            Date now = new Date();
            String createdTime = DateUtils.format(now, "yyyy-MM-dd HH:mm:ss");
            String ymd = DateUtils.format(now, "yyyyMMdd");
            if (cache != null && cache.size() > 0) {
                for (Map.Entry<String, BlockingQueue<RequestMessage>> entry : cache.entrySet()) {
                    String consumerCode = entry.getKey();
                    BlockingQueue<RequestMessage> queue = entry.getValue();
                    while (queue != null && queue.size() > 0) {
                        RequestMessage msg = queue.poll();
                        if (msg != null) {
                            msg.getInnerProps().put("consumerCode", consumerCode);
                            msg.getInnerProps().put("messageCacheReceiveTimestamp", "");
                            String messageExpireTimes = (String) msg.getInnerProps().get("messageCacheExpireTimes");
                            Integer expireTimes = 1;
                            if (messageExpireTimes == null || "".equals(messageExpireTimes)) {
                                expireTimes = 1;
                            } else {
                                expireTimes = Integer.valueOf(messageExpireTimes) + 1;
                            }
                            msg.getInnerProps().put("messageCacheExpireTimes", expireTimes + "");
                            String saveMessage = JacksonUtil.getInstance().toJson(msg);
                            String id = ymd + SnowflakeIdWorker.getId();
                            MessageCacheRecord record = new MessageCacheRecord();
                            record.setId(id);
                            record.setContainerId(uuid);
                            record.setExpireTimes(expireTimes);
                            record.setContent(saveMessage);
                            record.setCreatedTime(createdTime);
                            list.add(record);
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(list)) {
                messageCacheRecordService.addBatch(list);
            }
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (Throwable throwable) {
            log.error(ErrorUtils.getStackMsg(throwable));
        }
    }


    /**
     * 启动拉取消息的任务
     */
    private void startPullMessageThread() {
        LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();

        int processors = Runtime.getRuntime().availableProcessors();
        // Half the available processors, but at least 1: 8 processors give 4, and 1 processor
        // gives 1.
        processors = (processors / 2) < 1 ? 1 : (processors / 2);

        // The configured size can only lower this limit; with the default of 1, one pull task
        // runs. A value of 0 or less starts no tasks.
        threadPoolSize = Math.min(processors, threadPoolSize);


        if (threadPoolWaitTime < 2 || threadPoolWaitTime > 60) {
            threadPoolWaitTime = 10;
        }
        // The validated values are published to the shared LocalCLusterProperties instance, where
        // the pull tasks can read them.
        localCLusterProperties.setThreadPoolWaitTime(threadPoolWaitTime);

        if (queueSize < 1 || queueSize > 20) {
            this.queueSize = 1;
        }
        localCLusterProperties.setQueueSize(queueSize);

        if (threadPoolSize > 0) {
            for (int i = 0; i < threadPoolSize; i++) {
                // Each task receives this cache instance and is handed to
                // StandaloneTaskUtils.execute to run.
                StandaloneTaskUtils.execute(new PullMessageTask(messageOverstockStaticsService, this));
            }
        }
    }
}
