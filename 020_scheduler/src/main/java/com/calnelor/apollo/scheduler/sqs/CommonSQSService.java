/*
 * Starts the queue-consuming machinery. init loads settings from a properties file, adds the
 * queues to the static shared list and submits one backlog-polling task and five message-pulling
 * tasks to the thread pool. Both kinds of task read that list. Handlers and a backlog warning
 * listener are registered through this class, and destroy shuts the pool down.
 */
package com.calnelor.apollo.scheduler.sqs;

import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.scheduler.InputItem;
import com.calnelor.apollo.scheduler.sqs.handlers.Handlers;
import com.calnelor.apollo.scheduler.sqs.handlers.IHandler;
import com.calnelor.apollo.scheduler.sqs.listener.IRemainNotifyListener;
import com.calnelor.xplat.aws.sqs.SqsService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import net.wicp.tams.common.Conf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * xplat-common-aws service
 */
public class CommonSQSService {

    private static final Logger log = LoggerFactory.getLogger(CommonSQSService.class);
    private SqsService sqsService;
    private static final int MAX_THREAD = 5;
    private PullSqSLengthTask pullSqSLengthTask;

    /**
     * 注册初始化队列
     */
    public static final CopyOnWriteArrayList<InputItem> INPUTITEMLIST = new CopyOnWriteArrayList<>();

    /**
     * 加载配置并启动队列长度及消息拉取任务
     *
     * @param inputItemList 队列列表，每项包含队列名称和初始权重
     */
    public void init(List<InputItem> inputItemList) {
        // A missing or unreadable file is only logged, and startup goes on with whatever was
        // loaded, possibly nothing.
        Properties props = new Properties();
        // The relative path resolves against the process working directory.
        try (InputStream in = new FileInputStream("common-aws.properties")) {
            props.load(in);
        } catch (IOException e) {
            log.error(e.getMessage());
        }
        Conf.overProp(props);
        sqsService = SqsService.getInstThread();
        INPUTITEMLIST.addAll(inputItemList);
        // Kept in a field so registerRemainWarning can pass a listener to it later.
        pullSqSLengthTask = new PullSqSLengthTask();
        pullSqSLengthTask.setThreadName("PullSqSLengthTask");
        ApolloThreadPool.getInstance().submit(pullSqSLengthTask);

        // Every puller runs the same loop over the shared list, so each queue is read by all five
        // concurrently.
        for (int i = 0; i < MAX_THREAD; i++) {
            PullSqsMessageTask pullSqsMessageTask = new PullSqsMessageTask();
            pullSqsMessageTask.setThreadName("pullSqsMessageTask-" + i);
            ApolloThreadPool.getInstance().submit(pullSqsMessageTask);
        }
    }

    /**
     * 注册业务处理器
     *
     * @param eventType 此处就是sqs传递的eventType
     * @param handler   业务回调
     */
    public void registerHandler(String eventType, IHandler handler) {
        Handlers.registerHandler(eventType, handler);
    }

    /**
     * 队列剩余里预警
     *
     * @param remainNotifyListener 预警监听
     */
    public void registerRemainWarning(IRemainNotifyListener remainNotifyListener) {
        // Before init the task does not exist, so a listener registered then is silently dropped.
        if (null != pullSqSLengthTask) {
            pullSqSLengthTask.registerRemainNotifyListener(remainNotifyListener);
        }
    }

    /**
     * 销毁线程池
     */
    public void destroy() {
        ApolloThreadPool.getInstance().shutDown();
    }

}
