/*
 * Runs slow tasks on a fixed-size pool that is sized by slow.thread (default 5) when the class
 * loads. execute submits work and returns its Future. cutout cancels a task that has not finished,
 * and shutdown stops new submissions.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlowThreadPoolHelper {

  private static Logger logger = LoggerFactory.getLogger(SlowThreadPoolHelper.class);

  private static Integer THREAD_COUNT;
  private static ExecutorService pool;
  private static ClientConfig clientConfig = ClientConfig.getConfig();

  static {
    THREAD_COUNT = clientConfig.getIntProperty("slow.thread", 5);
    // Core and maximum sizes are equal, so the 90-second keep-alive does not shrink the pool.
    // Because the queue is unbounded, tasks beyond the thread count wait in the queue instead of
    // being rejected.
    pool = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 90, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
  }

  protected static Future execute(Runnable command) {
    return pool.submit(command);
  }

  /**
   * 切除某一个线程
   */
  protected static boolean cutout(Future future) {
    if (future.isDone()) {
      // 这里说明已经完成了
      return true;
    }
    return future.cancel(true);
  }

  /**
   * Queued tasks still run after shutdown. The wait lasts only one millisecond, so this normally
   * returns while tasks are still active.
   */
  protected static void shutdown() {
    try {
      pool.shutdown();
      pool.awaitTermination(1, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      logger.error(ErrorUtil.getStackMsg(e));
    }
  }

}
