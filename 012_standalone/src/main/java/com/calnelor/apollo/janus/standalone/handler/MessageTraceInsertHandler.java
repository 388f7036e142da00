/*
 * Builds MessageTrace rows from incoming RequestMessages or from earlier traces being
 * acknowledged, and writes them in batches through IMessageTraceService.addBatch. Both public add
 * methods give the trace a fresh id and creation time, then pass it to the protected add, which
 * puts it on a 10000-slot blocking queue. A worker thread started by startTask drains up to 500
 * traces per pass and skips its one-second wait while more than 500 are queued. stopTask writes
 * the remainder in one batch. The public add methods log errors and return false instead of
 * throwing.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.entity.MessageTrace;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.enums.MessageTraceStatusEnum;
import com.calnelor.apollo.janus.standalone.service.IMessageTraceService;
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

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageTraceInsertHandler implements IStandaloneTask {
    private static final Logger log = LoggerFactory.getLogger(MessageTraceInsertHandler.class);

    @Autowired
    IMessageTraceService messageTraceService;

    /**
     * Fields are read from the request's inner properties map, and a missing key leaves the
     * matching trace field null. A null map throws inside the try, so the method returns false.
     */
    public boolean add(RequestMessage request,Integer status){
        try {
            MessageTrace messageTrace = new MessageTrace();
            //内部属性
            Map<String,String> properties = request.getInnerProps();
            String msgId = properties.get("msgId");
            String serialNo = properties.get("businessNo");
            String pubCode = properties.get("pubCode");
            String producer = properties.get("provideCode");
            String subProjectCode = properties.get("subProjectCode");
            String createdTime = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
            String ymd = DateUtils.format(new Date(),"yyyyMMdd");
            // The trace id is the 8-digit yyyyMMdd day string followed by the snowflake id, so ids
            // created on the same day share a text prefix.
            String traceId = ymd+SnowflakeIdWorker.getId();

            messageTrace.setId(traceId);
            messageTrace.setSerialNo(serialNo);
            messageTrace.setPubCode(pubCode);
            messageTrace.setMessageId(msgId);
            messageTrace.setPubProjectCode(producer);
            messageTrace.setSubProjectCode(subProjectCode);
            messageTrace.setStatus(status);
            messageTrace.setCreatedTime(createdTime);
            // The memo keeps the whole inner properties map as JSON, including keys not copied
            // into their own fields.
            messageTrace.setMemo(JacksonUtil.getInstance().toJson(properties));

            // Returns true once the put is attempted, and the put may block while the queue is
            // full.
            add(messageTrace);
            return true;
        }catch (Exception e){
            log.error(ErrorUtils.getStackMsg(e));
        }
        return false;
    }


    /**
     * Creates an acknowledgement trace. Every readable property of the old trace is copied onto a
     * new object (commons BeanUtils takes the destination first), then the id, status and creation
     * time are replaced. The old trace is left unchanged and a second row is written alongside it.
     */
    public boolean addAck(MessageTrace messageTraceOld){
        try {
            MessageTrace messageTrace = new MessageTrace();
            BeanUtils.copyProperties(messageTrace,messageTraceOld);
            String createdTime = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
            String ymd = DateUtils.format(new Date(),"yyyyMMdd");
            String traceId = ymd+SnowflakeIdWorker.getId();
            messageTrace.setId(traceId);
            messageTrace.setStatus(MessageTraceStatusEnum.yqr.getCode());
            messageTrace.setCreatedTime(createdTime);
            add(messageTrace);
            return true;
        }catch (Exception e){
            log.error(ErrorUtils.getStackMsg(e));
        }
        return false;
    }


    /**
     * This is the number of traces written per batch. It is also the backlog above which the
     * worker stops sleeping between batches.
     */
    protected int getMaxSaveCount() {
        return 500;
    }

    protected String getThreadName() {
        return "MessageTraceInsertHandler";
    }

    void doSave(List recordList) {
        if (CollectionUtils.isNotEmpty(recordList)) {
            List<MessageTrace> messageList = recordList;
            try {
                messageTraceService.addBatch(messageList);
            }catch (Exception e){
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    private  static final Integer INIT_SIZE = 10000;
    private final BlockingQueue<MessageTrace> records = new ArrayBlockingQueue(INIT_SIZE);


    /**
     * Example: with 1200 traces queued, two passes write 500 each without waiting. The 200 left
     * are not above 500, so the next pass sleeps one second first.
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
     * This never blocks, because drainTo returns at once with at most 500 of whatever is
     * available.
     */
    private void doSave() {
        //每次读取最多MAX条数据
        List<MessageTrace> recordList
                = new ArrayList<MessageTrace>();
        //取出数据到集合中
        records.drainTo(recordList, getMaxSaveCount());
        // ========执行消息的保存=======
        if (CollectionUtils.isNotEmpty(recordList)) {
            doSave(recordList);
        }
    }


    protected void add(MessageTrace element){
        int maxSize = 1* INIT_SIZE/4; //到阈值给与监控警告
        // Warns when more than 7500 traces are waiting (fewer than 2500 of the 10000 slots free),
        // but still queues the trace.
        if (records.remainingCapacity() < maxSize){
            String errorMess = "消息批量插入接收缓存积压数:"+records.remainingCapacity()+",超过阈值:"+maxSize+"\n";
            log.error(errorMess);
        }
        try {
            records.put(element);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }//put 方法满了会阻塞
    }


    @Override
    public void stopTask() {
        try {
            log.info("stopTask");
            // Writes every currently queued trace in a single addBatch call. That call can hold up
            // to 10000 rows, since getMaxSaveCount does not apply here.
            if (CollectionUtils.isNotEmpty(records)) {
                List<MessageTrace> recordList = new ArrayList<MessageTrace>();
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
        new Thread(this::timeToDoSave, this.getThreadName()).start();
    }

    /**
     * Start and stop order are both 3, the lowest value among the three handlers.
     */
    @Override
    public int startOrder() {
        return 3;
    }

    @Override
    public int stopOrder() {
        return 3;
    }
}
