package com.calnelor.apollo.janus.standalone.sdk.message.sqs;

import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.xplat.aws.SqsData;
import com.calnelor.xplat.aws.sqs.SqsService;
import com.calnelor.xplat.aws.sqs.bean.MessageXplat;
import com.calnelor.xplat.aws.sqs.listener.AbsSQSListener;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从一个 sqs 队列拉取消息交给监听器，监听器处理成功后删除消息
 */
public class PullSqsMessageTask extends Thread {

    private static final Logger log = LoggerFactory.getLogger(PullSqsMessageTask.class);

    private final String queueName;
    private final AbsSQSListener listener;
    private final SqsService sqsService;
    private volatile boolean canRun = true;

    public PullSqsMessageTask(String queueName, AbsSQSListener listener, SqsService sqsService) {
        this.queueName = queueName;
        this.listener = listener;
        this.sqsService = sqsService;
    }

    public boolean isCanRun() {
        return canRun;
    }

    public void setCanRun(boolean canRun) {
        this.canRun = canRun;
    }

    @Override
    public void run() {
        while (canRun && HttpConfig.SYS_RUNNING) {
            try {
                for (MessageXplat message : sqsService.queueReceiver(queueName, 10, 5, new String[]{".*"})) {
                    SqsData sqsData = message.getSqsData();
                    boolean result = false;
                    try {
                        result = listener.cusListener(sqsData);
                    } catch (Throwable t) {
                        log.error("queue {} msgId {} 处理失败 {}", queueName, sqsData.getMessageId(), ErrorUtil.getStackMsg(t));
                    }
                    if (result) {
                        sqsService.deleteMessage(sqsData);
                    }
                }
            } catch (Exception e) {
                log.error("queue {} 拉取消息失败 {}", queueName, ErrorUtil.getStackMsg(e));
                try {
                    TimeUnit.MILLISECONDS.sleep(LocalCLusterProperties.getInstance().getFetchMessageInterval());
                } catch (InterruptedException interruptedException) {
                    return;
                }
            }
        }
        log.info("queue {} 停止拉取", queueName);
    }
}
