/*
 * Buffers MessageReplayTaskDetail records in a bounded in-memory queue and writes them to the
 * database in batches through the mapper's addBatch. Producers call add, which blocks while the
 * queue holds 10000 items. One worker thread, started by startTask, loops while
 * StandaloneTaskUtils.isSpringReady is true and drains up to getMaxSaveCount records on each pass.
 * stopTask writes whatever is still queued as one final batch.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskDetail;
import com.calnelor.apollo.janus.standalone.mapper.MessageReplayTaskDetailMapper;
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
public class MessageReplayTaskDetailHandler implements IStandaloneTask {
    private static final Logger log = LoggerFactory.getLogger(MessageReplayTaskDetailHandler.class);
    @Autowired
    MessageReplayTaskDetailMapper replayTaskDetailMapper;

    /**
     * This is the number of records written per pass. It is also the backlog level above which the
     * worker skips its one-second wait.
     */
    protected int getMaxSaveCount() {
        return 10;
    }

    protected String getThreadName() {
        return "MessageReplayTaskDetailHandler";
    }

    /**
     * A failing batch is only logged, and the drained records are not put back on the queue.
     */
    void doSave(List recordList) {
        if (CollectionUtils.isNotEmpty(recordList)) {
            try {
                List<MessageReplayTaskDetail> messageList = recordList;
                replayTaskDetailMapper.addBatch(messageList);
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    private  static final Integer INIT_SIZE = 10000;
    /**
     * The queue has a fixed capacity of 10000, so put blocks producers once it is full.
     */
    private final BlockingQueue<MessageReplayTaskDetail> records = new ArrayBlockingQueue(INIT_SIZE);


    /**
     * Example: with 25 records queued, the first two passes each write 10 without sleeping. The 5
     * left are not above 10, so the third pass sleeps one second before writing them.
     */
    private void timeToDoSave() {
        while (StandaloneTaskUtils.isSpringReady) {
            try {
                if (records.size() > getMaxSaveCount()) {
                    log.info("==================recordsSaveCount==================");
                } else {
                    //耗时1S，如果没有大于一定容量，则1s后写入数据库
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

    /**
     * drainTo takes at most getMaxSaveCount records in FIFO order and never waits. On an empty
     * queue the list stays empty and nothing is written.
     */
    private void doSave() {
        //每次读取最多MAX条数据
        List<MessageReplayTaskDetail> recordList
                = new ArrayList<MessageReplayTaskDetail>();
        //取出数据到集合中
        records.drainTo(recordList, getMaxSaveCount());
        // ========执行消息的保存=======
        if (CollectionUtils.isNotEmpty(recordList)) {
            doSave(recordList);
        }
    }


    protected boolean add(MessageReplayTaskDetail element){
        try {
            // 10000/4 = 2500, so an error is logged when fewer than 2500 slots are free, that is,
            // when more than 7500 records are waiting. The record is still queued after the
            // warning.
            int maxSize = 1* INIT_SIZE/4; //到阈值给与监控警告
            if (records.remainingCapacity() < maxSize){
                String errorMess = "消息批量插入接收缓存积压数:"+records.remainingCapacity()+",超过阈值:"+maxSize+"\n";
                log.error(errorMess);
            }
            try {
                records.put(element);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }//put 方法满了会阻塞
            return true;
        }catch (Exception e){
            log.error(ErrorUtils.getStackMsg(e));
        }
        return false;
    }


    @Override
    public void stopTask() {
        try {
            log.info("stopTask");
            // Drains every record present at this moment and saves them as a single batch, so
            // unlike the worker this write is not capped at getMaxSaveCount.
            if (CollectionUtils.isNotEmpty(records)) {
                List<MessageReplayTaskDetail> recordList = new ArrayList<>();
                //取出数据到集合中
                records.drainTo(recordList,records.size());
                // ========执行消息的保存=======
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
        // Each call starts another worker thread, and that thread's loop ends only once
        // isSpringReady reads false.
        new Thread(this::timeToDoSave, this.getThreadName()).start();
    }

    /**
     * Start and stop order are both 6, the highest value among the three handlers.
     */
    @Override
    public int startOrder() {
        return 6;
    }

    @Override
    public int stopOrder() {
        return 6;
    }

}
