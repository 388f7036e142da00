/*
 * Queues exception text for upload and sends it from one background worker. doHandler offers a
 * message and initializes lazily on first use, which starts a single-thread worker. The worker
 * takes messages from an unbounded queue and copies a header template built from configuration. It
 * adds the text under exception_msg and passes a clientLogUpload message to ResponseHandler. The
 * init and running flags, each guarded by its own lock, keep the worker from being started twice.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CLIENG HOLD THREAD
 *
 */
public class ExceptionHandler {

    private static Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);

    /**
     * CLIENT HOLD INIT
     */
    private static AtomicBoolean init = new AtomicBoolean(false);

    /**
     * CLIENT HOLD TASK THREAD POOL
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(1);//单线程

    /**
     * 子线程是否启动
     */
    private static AtomicBoolean running = new AtomicBoolean(false);

    /**
     * 待上报的异常消息队列
     */
    private static BlockingQueue<String> queue = new LinkedBlockingQueue<>();


    /**
     * Exception key
     */
    public final static String HEADER_OTHERS_KEY_EXCEPTION="exception_msg";

    private static ClientConfig clientConfig = ClientConfig.getConfig();

    private static String userId = clientConfig.getProperty("client.userId");

    private static Map<String, String> map = new HashMap<>();

    static {
        // Template copied for every upload. The fixed destination and the express flag are shared
        // by all messages, while groupFlag and appKey are read once, when the class loads.
        map.put("others_destinations", "[\"3\"]");
        map.put("flag_eight_hundred_mile_express", "true");
        map.put("groupFlag", clientConfig.getProperty("client.groupFlag"));
        map.put("appKey", clientConfig.getProperty("client.appKey"));
    }

    /**
     * INIT
     */
    private static void init() {

        // A fast path without the lock; the second check inside synchronized keeps concurrent
        // first calls from initializing twice.
        if (init.get()) {
            return;
        }

        synchronized (init) {

            if (init.get()) {
                return;
            }

            if (!running.get()) {
                start();
            }
            //初始化成功
            init.set(true);
        }
    }

    /**
     * START
     */
    private static void start() {

        //如果已经启动过了,则直接返回
        synchronized (running) {

            if (running.get()) {
                return;
            }

            // Set before the task is submitted, so a concurrent start call that takes the lock
            // next sees it and returns.
            running.set(true);

            executorService.execute(() -> {
                try {
                    while (running.get()) {

                        try {
                            // take blocks while the queue is empty, so the worker waits instead of
                            // polling.
                            String msg = queue.take();

                            if (null == msg) {
                                continue;
                            }
                            //重分配 内容处理
                            Map<String, String> data = new HashMap<>(map);
                            data.put(HEADER_OTHERS_KEY_EXCEPTION, msg);

                            // The same map fills both the header's extra fields and the payload.
                            ResponseHandler.handler(new SealedMessage(new SealedMessage.Header(userId, "clientLogUpload", data), new SealedMessage.Payload(data)));

                        } catch (Exception e) {
                            // Exceptions and errors from one upload are logged and the loop moves
                            // to the next message, so the worker stays alive while running is
                            // true.
                            logger.error(e.getMessage());
                        } catch (Error e) {
                            logger.error(e.getMessage());
                        }
                    }
                } finally {
                    logger.error("ExceptionHandler is quit");
                }
            });
        }
    }

    /**
     * 入队失败时 仅 重试一次
     * @param message String
     */
    public static void doHandler(String message) {

        // The offer fails only if the queue refuses the item. The handler is then reset through
        // clearQueue and the message is offered once more; if that second offer fails too, the
        // message is dropped silently.
        boolean bool = ExceptionHandler.offer(message);

        if (bool) {
            return;
        }

        // 出现 异常情况  ，仅仅 尝试一次
        ExceptionHandler.clearQueue();

        offer(message);
    }

    /**
     * CLEAR QUEUE
     */
    private static void clearQueue() {
        if (!ExceptionHandler.init.get()) {
            return;
        }

        // Clearing init makes the next offer run init again; start itself returns at once if the
        // worker is already running.
        ExceptionHandler.init.set(false);

        start();
    }

    /**
     * QUEUE OFFER EXCEPTION MESSAGE
     *
     * @param item item
     * @return boolean queue offer
     */
    private static boolean offer(String item) {

        // Every offer calls init until one succeeds, so the worker is running before any message
        // is queued.
        if (!init.get()) {
            init();
        }

        return queue.offer(item);
    }

}
