/*
 * Runs tasks on a fixed-size pool and moves tasks that run too long to the slow pool. execute
 * submits each task and records it with its future in a shared set. A timer, started when the
 * class loads, scans that set every second and drops finished entries. It cancels any task older
 * than 30 seconds, reports it through ExceptionHandler and resubmits the same runnable to
 * SlowThreadPoolHelper.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.api.info.ThreadTaskInfo;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QUICK THREAD POOL
 *
 */
public class FastThreadPoolHelper {

    private static Logger logger = LoggerFactory.getLogger(FastThreadPoolHelper.class);

    /**
     * NUMS
     */
    private static Integer THREAD_COUNT;

    private static ClientConfig clientConfig = ClientConfig.getConfig();

    /**
     * 参数说明：
     * THREAD_COUNT：corePoolSize(默认最多线程个数)
     * THREAD_COUNT：maximumPoolSize(最大的个数)
     * 90：对于超过最大个数的线程的处理  允许线程在空闲多久才销毁的超时时间
     * TimeUnit.SECONDS：超时时间的单位 秒
     * new LinkedBlockingQueue<Runnable>()：用来保存刚提交未执行的任务
     */
    private static ExecutorService pool;

    /**
     * SEND THREAD INFO
     */
    private static CopyOnWriteArraySet<ThreadTaskInfo> threadTaskInfoSet = new CopyOnWriteArraySet<>();

    static {
        //从配置文快速处理器线程池 默认5个  处理很快
        THREAD_COUNT = Integer.valueOf(clientConfig.getIntProperty("fast.thread", 5));

        // Core and maximum size are both fast.thread (5 by default), with an unbounded queue. The
        // pool therefore never grows past that count and extra tasks wait in the queue; the
        // 90-second keep-alive does not retire core threads by default.
        pool = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 90, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Starts the timeout scan as soon as the pool exists.
        checkTimeOut();
    }

    /**
     * EXECUTE TASK
     *
     * @param command
     * @return Future
     */
    public static Future execute(Runnable command) {
        synchronized (command) {
            // 提交的 runnable 状态 获取
            Future future = pool.submit(command);
            // Recording the future lets the timer find and cancel this task later; the timer
            // compares the entry's created time with the current time.
            threadTaskInfoSet.add(new ThreadTaskInfo(command, future));
            return future;
        }
    }

    /**
     * CUTOUT THREAD
     *
     * @param future Future
     * @return boolean
     */
    public static boolean cutout(Future future) {

        if (future.isDone()) {
            return true;
        }

        // cancel(true) interrupts the task if it is running, and returns false if the task
        // completed between the two checks.
        return future.cancel(true);
    }

    /**
     * SHUTDOWN THREAD POOL
     */
    public static void shutdown() {
        // Waits at most 1 millisecond after shutdown, so running and already queued tasks keep
        // going after this returns; the timer is not stopped here.
        try {
            // Disable new tasks from being submitted 禁用 new 新增的线程
            pool.shutdown();
            // Wait a while for existing tasks to terminate
            pool.awaitTermination(1L, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            logger.error(ErrorUtil.getStackMsg(e));
        }
    }

    /**
     * CHECK TIMEOUT  retry progress
     */
    private static void checkTimeOut() {

        // A new Timer thread runs the scan after 1 second and then every second.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {

                try {

                    if (CollectionUtils.isEmpty(threadTaskInfoSet)) {
                        return;
                    }

                    Long nowTimeStamp = System.currentTimeMillis();

                    // The copy-on-write set lets entries be removed during the loop, which walks a
                    // snapshot of the set.
                    for (ThreadTaskInfo threadTaskInfo : threadTaskInfoSet) {

                        if (threadTaskInfo.getFuture().isDone()) {
                            threadTaskInfoSet.remove(threadTaskInfo);
                            continue;
                        }

                        // Age is measured from the entry's created time. An entry created at 0 and
                        // scanned at 30500 ms is 30500 ms old, passes the 30000 ms limit and is
                        // cancelled; at 29000 ms it is left alone.
                        if (nowTimeStamp - threadTaskInfo.getCreatedTime() >= 30000L) {

                            if (threadTaskInfo.getFuture().isDone()) {
                                threadTaskInfoSet.remove(threadTaskInfo);
                                continue;
                            }
                            // 超时任务取消后 转入慢线程池
                            if (threadTaskInfo.getFuture().cancel(true)) {
                                ExceptionHandler.doHandler("move2slow");
                                threadTaskInfoSet.remove(threadTaskInfo);
                                SlowThreadPoolHelper.execute(threadTaskInfo.getCommand());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catching exceptions and errors keeps the timer thread alive; an uncaught one
                    // would end the Timer and all later scans.
                    logger.error(ErrorUtil.getStackMsg(e));
                } catch (Error e) {
                    logger.error(ErrorUtil.getStackMsg(e));
                }
            }

        }, 1000, 1000);
    }
}
