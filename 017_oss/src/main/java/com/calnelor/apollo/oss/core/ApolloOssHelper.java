/*
 * Holds the thread pool that runs the long-lived OSS writer tasks; ApolloOssServe gets it through
 * getInstance and submits one Runnable per queue consumer. Submission failures are logged, not
 * thrown, so the caller does not learn whether a task started.
 */
package com.calnelor.apollo.oss.core;

import com.calnelor.apollo.oss.config.OssConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApolloOssHelper {
    private static Logger LOGGER = LoggerFactory.getLogger(ApolloOssHelper.class);
    /**
     * One core thread, up to oss.send.thread.max threads (default 10), and extra idle threads end
     * after 5 seconds; a SynchronousQueue stores no tasks, so each execute needs a free or new
     * thread, otherwise it is rejected and logged. With default settings ApolloOssServe submits 4
     * + 4 = 8 endless tasks, which fits under the maximum of 10.
     */
    private ExecutorService PUT_EXECUTOR_SERVICE = new ThreadPoolExecutor(1, OssConfig.getConfig().getIntProperty("oss.send.thread.max", 10),
            5L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    private static volatile ApolloOssHelper apolloOssHelper;

    private ApolloOssHelper() {
    }

    /**
     * Double-checked creation on a volatile field, so at most one helper and one pool are built.
     */
    protected static ApolloOssHelper getInstance() {
        if (null == apolloOssHelper) {
            synchronized (ApolloOssClient.class) {
                if (null == apolloOssHelper) {
                    apolloOssHelper = new ApolloOssHelper();
                }
            }
        }
        return apolloOssHelper;
    }

    public void execute(Runnable command) {
        try {
            PUT_EXECUTOR_SERVICE.execute(command);
        } catch (Exception e) {
            LOGGER.error(ErrorUtil.holdExceptionMsg(e));
        }
    }

    /**
     * shutdown stops new submissions but does not interrupt running tasks, and the wait gives up
     * after one second.
     */
    public void shutdown() {
        try {
            PUT_EXECUTOR_SERVICE.shutdown();
            PUT_EXECUTOR_SERVICE.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOGGER.error(ErrorUtil.holdExceptionMsg(e));
        }
    }
}
