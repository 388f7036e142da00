/*
 * Worker loop that drains the registered queues in proportion to their adjusted weights and hands
 * each received message to the default listener. For each queue it makes up to adjustWeight
 * receive calls per round and stops early at the first empty batch. While grading is disabled it
 * only sleeps five seconds per pass. doListener skips messages whose visibility timeout has
 * already passed and copies the message context into a per-thread context. It then runs the
 * listener, recording the start time in a shared map during the call, and deletes the message only
 * when the listener reports success.
 */
package com.calnelor.apollo.scheduler.sqs;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.scheduler.InputItem;
import com.calnelor.apollo.scheduler.sqs.listener.DefaultSQStListener;
import com.calnelor.apollo.scheduler.sqs.listener.SqsListener;
import com.calnelor.xplat.aws.sqs.SqsService;
import com.calnelor.xplat.aws.sqs.bean.MessageXplat;
import com.calnelor.xplat.aws.sqs.threadlocal.SqsClientThreadlocal;
import com.calnelor.xplat.aws.sqs.threadlocal.SqsContext;

import java.util.List;

import net.wicp.tams.common.apiext.StringUtil;
import net.wicp.tams.common.apiext.json.JSONUtil;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按调节后的权重从各队列拉取消息并执行回调
 */
public class PullSqsMessageTask extends ApolloThread {
    private static Logger logger = LoggerFactory.getLogger(PullSqsMessageTask.class);
    SqsService sqsService = SqsService.getInstThread();
    SqsListener sqsListener = new DefaultSQStListener();

    @Override
    public Object call() {
        Thread.currentThread().setName(getThreadName());
        int count = 0;
        while (!isDead()) {
            try {
                // This branch has no pause between rounds.
                if (ClientConfig.getConfig().getBooleanProperty("sqs.grade.enable", false)) {
                    for (InputItem inputItem : CommonSQSService.INPUTITEMLIST) {
                        count = 0;
                        // With an adjusted weight of 20, up to 20 receive calls are made before
                        // moving to the next queue; a weight of 0 or less makes none.
                        while (count < inputItem.getAdjustWeight()) {
                            List<MessageXplat> datas = sqsService.queueReceiver(inputItem.getCode(), 10, 2, new String[]{".*"});
                            count++;
                            // An empty or null batch ends this queue's turn at once.
                            if (!CollectionUtils.isNotEmpty(datas)) {
                                break;
                            }
                            for (MessageXplat messageXplat : datas) {
                                doListener(messageXplat);
                            }
                        }
                    }
                } else {
                    Thread.sleep(5000);
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            } catch (Error error) {
                logger.error(error.getMessage());
            }
        }
        return null;
    }

    /**
     * 执行回调
     *
     * @param msgPag 拉取到的消息
     * @return 业务是否执行成功
     */
    public final boolean doListener(MessageXplat msgPag) {

        boolean result = false;
        // Elapsed time is truncated to whole seconds before it is compared with the visibility
        // timeout; for example, 2999 ms counts as 2.
        long waitTime = (System.currentTimeMillis() - msgPag.getReceiveTime()) / 1000;
        // 如果线程等待时间大于消息可见时间
        if (waitTime > msgPag.getVisibilityTimeout()) {
            logger.warn("The thread wait time is greater than the visible time，the msgid:{}", msgPag.getSqsData().getMessageId());
            // The message is neither handled nor deleted here.
            return result;
        }

        if (StringUtil.isNotNull(msgPag.getSqsData().getContext())) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSONObject.parseObject(msgPag.getSqsData().getContext());
            } catch (Exception e) {
                // Context that is not valid JSON is kept as a raw string under
                // SqsContext.defaultCol.
                jsonObject = new JSONObject();
                jsonObject.put(SqsContext.defaultCol, msgPag.getSqsData().getContext());
            }

            // Filled for the current thread before the listener call, so that call runs with the
            // message context in place.
            JSONObject createPerThreadSqsContext = SqsContext.createPerThreadSqsContext();
            createPerThreadSqsContext.putAll(JSONUtil.jsonToMap(jsonObject));
        }
        // 执行业务之前
        SqsService.doWithTime.put(msgPag.getSqsData().getMessageId(), System.currentTimeMillis());
        // The start-time entry keyed by message ID exists for the whole listener call. It is
        // removed afterwards even when the listener throws, since every Throwable is caught and
        // turned into a false result.
        try {
            result = sqsListener.defaultCusListener(msgPag.getSqsData());
        } catch (Throwable t) {
            logger.error("业务执行失败,id:" + msgPag.getSqsData().getMessageId(), t);
            result = false;
        }
        // 执行完成后
        SqsService.doWithTime.remove(msgPag.getSqsData().getMessageId());

        // 如果执行成功了就删除mq消息
        try {
            // Only a successful run deletes the message; a failed or throwing listener leaves it
            // in the queue.
            if (result) {
                // 执行完成后检测消息是否已经超过可见时间，超过时只记录警告
                long doWithTime = (System.currentTimeMillis() - msgPag.getReceiveTime()) / 1000;
                // A late success still deletes the message, only with a warning, whereas the check
                // at entry skips a late message entirely.
                if (doWithTime > msgPag.getVisibilityTimeout()) {
                    logger.warn("The thread wait time is greater than the visible time，the msgid:{}", msgPag.getSqsData().getMessageId());
                }
                // The delete goes through a per-thread client rather than the sqsService field.
                SqsService sqsPerThread = SqsClientThreadlocal.createPerThreadSqsClient();
                sqsPerThread.deleteMessage(msgPag.getSqsData());
            }
        } catch (Exception e) {
            // A delete failure is only logged, and the method still returns the listener's true
            // result.
            logger.error("删除消息时失败", e);
        }

        return result;
    }
}
