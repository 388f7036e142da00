/*
 * Buffers OwnAccessRecord objects in a bounded in-memory queue and writes them through
 * IAccessRecordService.addBatch from a background thread started by startTask. Callers enqueue
 * records with addRecord. The worker drains up to 500 records per batch, and stopTask writes
 * whatever remains in one final batch.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.service.IAccessRecordService;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RequestRecordHandler implements IStandaloneTask {

    private static final Logger log = LoggerFactory.getLogger(RequestRecordHandler.class);

    @Autowired
    IAccessRecordService accessRecordService;

    /**
     * Enqueues one record and logs an error when fewer than 10000 / 4 = 2500 slots remain; put
     * blocks while the queue is full.
     */
    public boolean addRecord(OwnAccessRecord accessRecord) {

        try {

            if (records.remainingCapacity() < 1 * INIT_SIZE / 4) {
                String errorMess = "消息批量插入接收缓存积压数:" + records.remainingCapacity() + ",超过阈值:"
                        + 1 * INIT_SIZE / 4 + "\n";
                log.error(errorMess);
            }
            try {
                records.put(accessRecord);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
            return false;
        }
    }

    /**
     * Batch size per write; a backlog above it makes the worker loop without sleeping.
     */
    protected int getMaxSaveCount() {
        return 500;
    }

    protected String getThreadName() {
        return "RequestRecordHandler";
    }

    /**
     * If addBatch throws, the error is logged and the whole batch is dropped, not requeued.
     */
    void doSave(List recordList) {
        if (CollectionUtils.isNotEmpty(recordList)) {
            try {
                List<OwnAccessRecord> records =  (List<OwnAccessRecord>)recordList;
                accessRecordService.addBatch(records);
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    /**
     * The queue holds at most 10000 records, and put blocks beyond that.
     */
    private static final Integer                 INIT_SIZE = 10000;
    private final BlockingQueue<OwnAccessRecord> records   = new ArrayBlockingQueue<>(
            INIT_SIZE);

    /**
     * Loops while StandaloneTaskUtils.isSpringReady is true. With at most 500 records queued it
     * sleeps one second before draining, so a small flow of records is written about once per
     * second.
     */
    private void timeToDoSave() {
        while (StandaloneTaskUtils.isSpringReady) {
            try {
                if (records.size() > getMaxSaveCount()) {
                    log.info("==================recordsSaveCount==================");
                } else {
                    try {
                        TimeUnit.SECONDS.sleep(1);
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
        List<OwnAccessRecord> recordList = new ArrayList<>();
        records.drainTo(recordList,
                getMaxSaveCount());
        if (CollectionUtils.isNotEmpty(recordList)) {
            doSave(recordList);
        }
    }

    /**
     * Flushes every queued record in one addBatch call, which can exceed 500 records.
     */
    @Override
    public void stopTask() {
        try {
            log.info("stopTask");
            if (CollectionUtils.isNotEmpty(records)) {
                List<OwnAccessRecord> recordList = new ArrayList<>();
                records.drainTo(recordList,
                        records.size());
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
        new Thread(this::timeToDoSave,
                getThreadName()).start();
    }

    /**
     * Reports order 4 for both start and stop, compared with 2 in RequestRecordContentHandler,
     * which feeds this queue.
     */
    @Override
    public int startOrder() {
        return 4;
    }

    @Override
    public int stopOrder() {
        return 4;
    }
}
