/*
 * Background loop that runs every five seconds while grading is enabled. Each round it refreshes
 * each registered queue's backlog from the SQS queue attributes and runs the weight adjustment on
 * the shared list. It then warns a listener about queues whose backlog exceeds a configured
 * maximum. The message-pulling tasks read the adjusted weights it stores. An exception or error in
 * one round is logged, and the loop goes on until the thread is marked dead.
 */
package com.calnelor.apollo.scheduler.sqs;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.scheduler.DynamicPlanning;
import com.calnelor.apollo.scheduler.InputItem;
import com.calnelor.apollo.scheduler.sqs.listener.IRemainNotifyListener;
import com.calnelor.xplat.aws.sqs.SqsService;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时读取队列剩余量并调节权重
 */
public class PullSqSLengthTask extends ApolloThread {
    private static Logger logger = LoggerFactory.getLogger(PullSqSLengthTask.class);
    private DynamicPlanning dynamicPlanning = new DynamicPlanning();
    /**
     * Null until registered; warnings are skipped while it is null.
     */
    private IRemainNotifyListener remainNotifyListener;

    @Override
    public Object call() {
        Thread.currentThread().setName(getThreadName());
        while (!isDead()) {
            try {
                // The sleep comes first, so the first refresh happens five seconds after start,
                // and adjusted weights stay 0 until then.
                Thread.sleep(5000);
                logger.info("执行静态定时任务时间: " + LocalDateTime.now());
                // 是否启用队列分级
                if (ClientConfig.getConfig().getBooleanProperty("sqs.grade.enable", false)) {
                    for (InputItem inputItem : CommonSQSService.INPUTITEMLIST) {
                        // The approximate message count replaces the remaining count; adjust then
                        // subtracts the trigger factor from it.
                        inputItem.setRemainingNumber(SqsService.getInstThread().getQueueAttributes(inputItem.getCode()).getApproximateNumberOfMessages());
                    }
                    //权重调节
                    dynamicPlanning.adjust(CommonSQSService.INPUTITEMLIST, ClientConfig.getConfig().getIntProperty("sqs.triggerfactors", 100));

                    for (InputItem item : CommonSQSService.INPUTITEMLIST) {
                        // This compares the count after adjust subtracted the trigger factor. With
                        // the defaults of 100 and 100, a queue needs more than 200 messages before
                        // it warns.
                        if (item.getRemainingNumber() > ClientConfig.getConfig().getLongProperty("sqs.remain.max", 100L) && null != remainNotifyListener) {
                            remainNotifyListener.onWarn(item.getCode(), item.getRemainingNumber());
                        }
                        logger.info(item.getCode() + "  remain:" + item.getRemainingNumber() + "  weight:" + item.getWeight() + "  adjust:" + item.getAdjustWeight());
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            } catch (Error error) {
                logger.error(error.getMessage());
            }
        }
        return null;
    }

    public void registerRemainNotifyListener(IRemainNotifyListener remainNotifyListener) {
        this.remainNotifyListener = remainNotifyListener;
    }

}
