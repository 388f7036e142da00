/*
 * Queues replay task ids and runs them one at a time on a background thread through
 * IMessageReplayTaskService.excuteTask. Unlike the other handlers, add rejects new ids once the
 * backlog is high instead of only warning. The worker holds itself to about one task per second
 * while the backlog stays at or below half capacity.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IMessageReplayTaskService;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageReplayTaskExecuteHandler implements IStandaloneTask {
    private static final Logger log = LoggerFactory.getLogger(MessageReplayTaskExecuteHandler.class);
    @Autowired
    IMessageReplayTaskService  replayTaskService;

    private  static final Integer INIT_SIZE = 10000;
    /**
     * The queue is bounded at 10000 ids, and put blocks while it is full.
     */
    private final BlockingQueue<String> replayTaskIds = new LinkedBlockingQueue<String>(INIT_SIZE);


    public boolean add(String replayTaskId){
        try {
            int maxSize = 1* INIT_SIZE/4; //到阈值给与监控警告
            // When fewer than 2500 slots are free (10000/4), more than 7500 ids are waiting. The
            // BusinessException thrown here is caught by the outer catch, so the id is not queued
            // and add returns false.
            if (replayTaskIds.remainingCapacity() < maxSize){
                String errorMess = "消息批量插入接收缓存积压数:"+replayTaskIds.remainingCapacity()+",超过阈值:"+maxSize+"\n";
                log.error(errorMess);
                throw new BusinessException(500, "回放任务已大量积压！");
            }
            try {
                replayTaskIds.put(replayTaskId);
            } catch (InterruptedException e) {
                String errMsg = ErrorUtils.getStackMsg(e);
                log.info(errMsg);
            }//put 方法满了会阻塞
            return true;
        }catch (Exception e){
            String errMsg = ErrorUtils.getStackMsg(e);
            log.info(errMsg);
        }
        return false;
    }

    private void timeToDoSave() {
        while (StandaloneTaskUtils.isSpringReady) {
            String replayTaskId = null;
            try {
                //队列积压未过半时，先等待1s
                if (replayTaskIds.size() <=1* INIT_SIZE/2){
                    TimeUnit.SECONDS.sleep(1);
                }

                // ========执行回放任务=======
                replayTaskId = replayTaskIds.take();//队列为空时阻塞
                // A failing task is logged and the loop goes on to the next id, and the failed id
                // is not queued again.
                replayTaskService.excuteTask(replayTaskId);
            } catch (InterruptedException e) {
                String errMsg = ErrorUtils.getStackMsg(e);
                log.info(errMsg);
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    @Override
    public void stopTask() {
        try {
            log.info("stopTask");
            if (CollectionUtils.isNotEmpty(replayTaskIds)) {
                List<String> recordList = new ArrayList<String>();
                replayTaskIds.drainTo(recordList,recordList.size());
                if (CollectionUtils.isNotEmpty(recordList)) {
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
               "MessageReplayTaskExecuteHandler").start();
    }

    /**
     * Start and stop order are both 5, which lies between the trace handler (3) and the
     * replay-detail handler (6).
     */
    @Override
    public int startOrder() {
        return 5;
    }

    @Override
    public int stopOrder() {
        return 5;
    }
}
