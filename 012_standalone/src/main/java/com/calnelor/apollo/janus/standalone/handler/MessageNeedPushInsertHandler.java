/*
 * Buffers MessageNeedPush records and writes them in per-table batches. add puts each record into
 * a bounded queue of 10000. A background thread, running while StandaloneTaskUtils.isSpringReady
 * is true, drains up to 20 at a time. doSave gives each record a snowflake id and a creation time,
 * groups the records by the table name HashTableNameUtils builds from the t_message_need_push_
 * prefix and the client project id, and calls MessageNeedPushMapper.addBatch once per table.
 * stopTask flushes the remainder.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.entity.MessageNeedPush;
import com.calnelor.apollo.janus.standalone.mapper.MessageNeedPushMapper;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.HashTableNameUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageNeedPushInsertHandler implements IStandaloneTask {

    private static final Logger log = LoggerFactory.getLogger(MessageNeedPushInsertHandler.class);

    @Autowired
    MessageNeedPushMapper messageNeedPushMapper;

    protected int getMaxSaveCount() {
        return 20;
    }

    protected String getThreadName() {
        return "MessageNeedPushInsertHandler";
    }

    /**
     * Changes each record in place, replacing any id and createdTime it already had, before
     * writing.
     */
    void doSave(List<MessageNeedPush> recordList) {
        try {
            // key=表名 ,value=该表待插入的记录
            Map<String, List<MessageNeedPush>> saveMap = new HashMap<>();


            if (CollectionUtils.isNotEmpty(recordList)) {
                for (MessageNeedPush m: recordList) {
                    String id = SnowflakeIdWorker.getId();
                    m.setId(id);
                    String clientProjectId = m.getClientProjectId();
                    // Records with the same clientProjectId get the same table name, so they share
                    // one insert.
                    String tableName = HashTableNameUtils.getTableName("t_message_need_push_", clientProjectId);



                    // Gets or creates this table's list; the put below registers a new list and
                    // re-puts an existing one.
                    List<MessageNeedPush> list = saveMap.get(tableName);
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    // Taken per record when the batch is written, not when it was queued, in
                    // yyyy-MM-dd HH:mm:ss form.
                    String createdTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                    m.setCreatedTime(createdTime);
                    list.add(m);
                    saveMap.put(tableName, list);
                }
            }

            // Empty when recordList was null or empty, in which case the mapper is not called.
            if (saveMap != null && saveMap.size() > 0) {
                // One addBatch per table: for example, 20 records whose projects map to 2 tables
                // make 2 calls. If a call throws, tables not yet reached are skipped and the error
                // is only logged.
                for (Map.Entry<String, List<MessageNeedPush>> entry: saveMap.entrySet()) {
                    String tableName = entry.getKey();
                    List<MessageNeedPush> records = entry.getValue();
                    messageNeedPushMapper.addBatch(tableName, records);
                }

            }
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        }

    }

    private static final Integer INIT_SIZE = 10000;

    private final BlockingQueue<MessageNeedPush> records = new ArrayBlockingQueue<>(INIT_SIZE);

    private void timeToDoSave() {
        while (true == StandaloneTaskUtils.isSpringReady) {
            try {
                // Example: 45 waiting gives drains of 20 and 20 with no pause, then a one-second
                // wait before the last 5.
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
        List<MessageNeedPush> recordList = new ArrayList<>();
        records.drainTo(recordList, getMaxSaveCount());
        if (CollectionUtils.isNotEmpty(recordList)) {
            doSave(recordList);
        }
    }

    public boolean add(MessageNeedPush e) {
        try {
            // 10000 / 4 is 2500, so the error is logged on each add once more than 7500 records
            // wait.
            if (records.remainingCapacity() < (1 * INIT_SIZE / 4 )) {
                String errorMess = "消息批量插入接收缓存积压数:" + records.remainingCapacity() + ",超过阈值:" + (1 * INIT_SIZE / 4 ) + "\n";
                log.error(errorMess);
            }
            try {
                // put blocks while the queue is full; if interrupted, the record is not queued and
                // true is still returned.
                records.put(e);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return true;
        } catch (Exception e1) {
            log.error(ErrorUtils.getStackMsg(e1));
            return false;
        }
    }

    @Override
    public void stopTask() {

        try {
            log.info("stopTask");

            // The final flush ignores the 20 cap: everything left is grouped by table and written
            // in one doSave call.
            if (CollectionUtils.isNotEmpty(records)) {
                List<MessageNeedPush> recordList = new ArrayList<>();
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
        return 7;
    }

    @Override
    public int stopOrder() {
        return 7;
    }

}
