/*
 * Converts incoming RequestMessage objects into Message records, stores their content in batches
 * and forwards them for insertion. add fills a Message from the request's inner properties, for
 * replays also hands a MessageReplayTaskDetail to its handler, and queues the message. A
 * background thread, running while StandaloneTaskUtils.isSpringReady is true, drains up to 10
 * messages at a time. It stores them as one JSON document through DiskFileDataService or in a
 * per-day t_content_ table, stamps each with the resulting key and passes it to
 * MessageInsertHandler. stopTask flushes the rest.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.entity.Content;
import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskDetail;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.mapper.ContentMapper;
import com.calnelor.apollo.janus.standalone.service.DiskFileDataService;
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
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MessageInsertContentHandler implements IStandaloneTask {

    private static final Logger log = LoggerFactory.getLogger(MessageInsertContentHandler.class);

    @Value("${data.store.diskFileOpen:false}")
	private  boolean diskFileOpen;

    @Autowired
    MessageInsertHandler messageInsertHandler;

    @Autowired
    MessageReplayTaskDetailHandler replayTaskDetailHandler;

    @Autowired
    ContentMapper contentMapper;

    @Autowired
    DiskFileDataService diskFileDataService;

    /**
     * Returns false only if building the message throws. For example, isReplay "abc" makes
     * Integer.valueOf fail before anything is queued. Queueing itself never reports failure here.
     */
    public boolean add(RequestMessage request) {
        try {
            Message message = new Message();
            // A key missing from the map leaves the matching field null rather than empty; only
            // the replay fields below get empty defaults.
            Map<String, String> properties = request.getInnerProps();
            String id = properties.get("msgId");
            String serialNo = properties.get("businessNo");
            String transNo = properties.get("transNo");
            String pubCode = properties.get("pubCode");
            String producer = properties.get("provideCode");
            String sourceMessageId = properties.get("sourceMessageId");
            String replayId = properties.get("replayId");
            String isReplay = properties.get("isReplay");
            message.setId(id);
            message.setSerialNo(serialNo);
            message.setPubCode(pubCode);
            message.setSourceMessageId("");
            message.setPubProjectCode(producer);
            message.setCreatedTime(request.getCreatedTime());
            message.setTransNo(transNo);
            message.setRequestMessage(request);

            // Any non-blank isReplay marks a replay. "1" gives isReplay 1 with replayId and
            // sourceMessageId copied, while blank or absent gives 0 and empty strings.
            if (StringUtils.isBlank(isReplay)) {
                message.setIsReplay(0);
                message.setReplayId("");
                message.setSourceMessageId("");
            } else {
                message.setIsReplay(Integer.valueOf(isReplay));
                message.setReplayId(replayId);
                message.setSourceMessageId(sourceMessageId);
                // The detail links replayId and the source message to this message's id under its
                // own snowflake id, and is handed over before the message is queued.
                MessageReplayTaskDetail replayTaskDetail = new MessageReplayTaskDetail();
                replayTaskDetail.setReplayId(replayId);
                replayTaskDetail.setSourceMessageId(sourceMessageId);
                String replayTaskDetailId = SnowflakeIdWorker.getId();
                replayTaskDetail.setId(replayTaskDetailId);
                replayTaskDetail.setTargetMessageId(message.getId());
                replayTaskDetailHandler.add(replayTaskDetail);
            }
            add(message);
            return true;
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
            return false;
        }

    }

    /**
     * Messages per drain, and the backlog size above which the worker loop skips its one-second
     * wait.
     */
    protected int getMaxSaveCount() {
        return 10;
    }

    protected String getThreadName() {
        return "messageInsertContentHandler";
    }

    /**
     * Writes the batch's JSON once and gives every message the same key, so one content record
     * covers the whole batch. An exception is only logged and the batch is not retried.
     */
    void doSave(List  recordList) {
        if (CollectionUtils.isNotEmpty(recordList)) {

            try {
                List<Message> messageList = recordList;
                String ossKey = "";
                if (diskFileOpen) {
                    // Disk mode: the key is whatever DiskFileDataService.save returns for the JSON
                    // under the name t_message.
                    ossKey = diskFileDataService.save(JacksonUtil.getInstance().toJson(messageList), "t_message");
                }else{
                    // The day string is computed once, so the key prefix (yyyyMMdd plus a
                    // snowflake id) and the table suffix always match.
                    String ymd = DateUtils.format(new Date(), "yyyyMMdd");
                    ossKey = ymd + SnowflakeIdWorker.getId();
                    String tableName = "t_content_" + ymd;

                    Content content = new Content();
                    content.setId(ossKey);
                    content.setContent(JacksonUtil.getInstance().toJson(messageList));
                    contentMapper.addSingle(tableName, content);
                }
                // Messages are stamped and forwarded only after the content write returns, so no
                // forwarded message carries a key whose write threw.
                for (Message message: messageList) {
                    message.setOssKey(ossKey);
                    messageInsertHandler.addMessage(message);
                }

            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    private static final Integer INIT_SIZE = 10000;

    /**
     * Bounded buffer shared by add, the worker thread and stopTask; put blocks producers while all
     * 10000 slots are taken.
     */
    private final BlockingQueue<Message> records = new ArrayBlockingQueue<>(INIT_SIZE);

    private void timeToDoSave() {
        while (true == StandaloneTaskUtils.isSpringReady) {
            try {
                // Example: 25 waiting gives drains of 10 and 10 back to back, then, with 5 left, a
                // one-second wait before draining them.
                if (records.size() > getMaxSaveCount()) {
                    log.info("==================recordsSaveCount==================");
                } else {
                    try {
                        TimeUnit.SECONDS.sleep(1L);
                    } catch (InterruptedException e) {
                        log.error(ErrorUtils.getStackMsg(e));
                    }
                }
                doSave();
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            } catch (Error e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    private void doSave() {
        List<Message> recordList = new ArrayList<>();
        records.drainTo(recordList, getMaxSaveCount());
        if (CollectionUtils.isNotEmpty(recordList)) {
            doSave(recordList);
        }
    }

    protected void add(Message element) {
        // INIT_SIZE / 4 is 2500 in integer math, so every add logs an error once more than 7500
        // messages are waiting.
        if (records.remainingCapacity() < (1 * INIT_SIZE / 4)) {
            String errorMess = "消息批量插入接收缓存积压数:" + records.remainingCapacity() + ",超过阈值:" + (1 * INIT_SIZE / 4 ) + "\n";
            log.error(errorMess);
        }
        try {
            records.put(element);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopTask() {

        try {
            log.info("stopTask");

            // Takes everything present in one batch, ignoring the cap of 10.
            if (CollectionUtils.isNotEmpty(records)) {
                List<Message> recordList = new ArrayList<>();
                records.drainTo(recordList, records.size());
                if (CollectionUtils.isNotEmpty(recordList)) {
                    doSave(recordList);
                }
            }
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (Error e) {
            log.error(ErrorUtils.getStackMsg(e));
        }

    }

    @Override
    public void startTask() {
        log.info("startTask");
        new Thread(()-> timeToDoSave(), getThreadName()).start();
    }

    @Override
    public int startOrder() {
        // Order value 1; MessageInsertHandler, which receives this handler's messages, uses 8.
        return 1;
    }

    @Override
    public int stopOrder() {
        return 1;
    }

}
