/*
 * Holds the shared isSpringReady flag that keeps every task loop running, plus a fixed pool of 10
 * threads behind an unbounded queue for submitted work. execute and submit pause two seconds once
 * when isThreadEnough reports too many active threads, then hand the work to the pool anyway.
 */
package com.calnelor.apollo.janus.standalone.task;

import com.calnelor.apollo.utils.ErrorUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息管道公共方法
 */
public class StandaloneTaskUtils {
    private static final Logger log = LoggerFactory.getLogger(StandaloneTaskUtils.class);

    /**
     * volatile, so a change made by one thread is seen by the looping task threads; setting it to
     * false ends their loops after the current pass.
     */
    public static volatile Boolean isSpringReady = false;

    public static int count = 0;

    private static final int THREAD_COUNT = 10; //线程数量

    /**
     * Core and max size are equal and the queue is unbounded, so while the pool runs, extra tasks
     * wait in the queue instead of starting threads or being rejected.
     */
    private static ExecutorService pool = new ThreadPoolExecutor(THREAD_COUNT,
            THREAD_COUNT, 90L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            new StandaloneDefaultThreadFactory("StandaloneTaskPool"));//StandaloneTaskPool是线程池名


    /**
     * 执行单个任务
     */
    public static void execute(Runnable command) {
        try {
            if (!isThreadEnough()) {
                // Sleeps once, then submits regardless of the check's result.
                Thread.sleep(2000);
            }

            pool.execute(command);

        } catch (Exception e) {
            log.error(ErrorUtil.holdExceptionMsg(e));
        }

    }

    /**
     * 执行单个任务
     */
    @SuppressWarnings("unchecked")
    public static Future submit(Callable command) {
        try {
            if (!isThreadEnough()) {
                Thread.sleep(2000);
            }
            return pool.submit(command);

        } catch (Exception e) {
            log.error(ErrorUtil.holdExceptionMsg(e));
        }
        // Reached only if the check, sleep or submit threw; callers then get null instead of a
        // Future.
        return null;

    }

    /**
     * 是否有足够的空闲线程
     */

    public static Boolean isThreadEnough() {
        // Compares the pool's approximate active thread count against 80.
        int c = ((ThreadPoolExecutor) pool).getActiveCount();
        int max = 80;
        if (c > max) {
            log.info("<<<<<<<<<<<<<<isThreadEnough-active-thread>>>>>>>>>>>>>>>" + c);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 关闭线程
     */
    public static void shutdown() {
        try {
            pool.shutdown();
            // Waits at most one millisecond, so the call returns almost at once while already
            // submitted tasks may still run afterward.
            pool.awaitTermination(1, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log.error(ErrorUtil.holdExceptionMsg(e));
        }
    }
}
