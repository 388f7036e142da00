package com.calnelor.apollo.pool.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池：执行 ApolloThread，可按名称停止、检查、关闭
 */
public class ApolloThreadPool {

    private static Logger logger = LoggerFactory.getLogger(ApolloThreadPool.class);

    private static volatile ApolloThreadPool instance = null;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Map<ApolloThreadInterface, Future<Object>> threads = new ConcurrentHashMap<>();

    private ApolloThreadPool() {
    }

    public static ApolloThreadPool getInstance() {
        if (null == instance) {
            synchronized (ApolloThreadPool.class) {
                if (null == instance) {
                    instance = new ApolloThreadPool();
                }
            }
        }
        return instance;
    }

    public Future<Object> submit(ApolloThreadInterface thread) {
        if (null == thread) {
            logger.warn("线程为空，未提交");
            return null;
        }
        Future<Object> future = executor.submit(thread);
        threads.put(thread, future);
        logger.info("线程【{}】已提交", thread.getThreadName());
        return future;
    }

    /**
     * 按名称停止线程
     */
    public void stopThread(String threadName) {
        threads.forEach((thread, future) -> {
            if (null != threadName && threadName.equals(thread.getThreadName())) {
                stop(thread, future);
            }
        });
    }

    /**
     * 检查各线程的状态，已结束的移出线程池
     */
    public void checkAlived() {
        threads.forEach((thread, future) -> {
            logger.info("线程【{}】dead:{}, done:{}", thread.getThreadName(), thread.isDead(), future.isDone());
            if (future.isDone()) {
                threads.remove(thread);
            }
        });
    }

    /**
     * 关闭线程池：标记所有线程结束（不调用子类的 stop 回调）并中断
     */
    public void shutDown() {
        threads.forEach((thread, future) -> {
            if (thread instanceof ApolloThread) {
                ((ApolloThread) thread).dead = true;
            }
            future.cancel(true);
        });
        threads.clear();
        executor.shutdownNow();
        synchronized (ApolloThreadPool.class) {
            instance = null;
        }
        logger.info("线程池已关闭");
    }

    private void stop(ApolloThreadInterface thread, Future<Object> future) {
        thread.stop();
        future.cancel(true);
        threads.remove(thread);
        logger.info("线程【{}】已停止", thread.getThreadName());
    }
}
