/*
 * Forwards exception message strings to the server in the background. doHandler queues each
 * string, and a single worker thread takes them one at a time and sends each as a clientLogUpload
 * SealedMessage through the NettyClient bean. The first offer calls init, which starts the worker
 * once. init and start each re-check their flag inside a lock, so concurrent callers submit only
 * one worker. Each send copies the static template map, adds the message under exception_msg, and
 * uses that one map as both the header extras and the payload.
 */
package com.calnelor.apollo.client.base.web.starter.common;

import com.calnelor.apollo.client.base.web.starter.netty.NettyClient;
import com.calnelor.apollo.client.base.web.starter.springboot.common.SpringContextHolder;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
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

public class ExceptionHandler {
    private static Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);

    /**
     * init records that setup finished; running keeps the worker loop alive and stops start from
     * submitting a second worker.
     */
    private static AtomicBoolean init = new AtomicBoolean(false);
    private static AtomicBoolean running = new AtomicBoolean(false);

    private static ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Unbounded LinkedBlockingQueue, so offer fails only once Integer.MAX_VALUE items are waiting.
     */
    private static BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    public static final String HEADER_OTHERS_KEY_EXCEPTION = "exception_msg";
    /**
     * Template header entries, filled once in the static block and copied for each message rather
     * than changed.
     */
    private static Map<String, String> map = new HashMap();

    static {
        map.put("others_destinations", "[\"3\"]");
        map.put("flag_eight_hundred_mile_express", "true");
    }

    public static void init() {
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

            init.set(true);
        }

    }

    /**
     * shutdown refuses new tasks but does not interrupt the worker, and running stays true.
     */
    public static void destory() {
        executorService.shutdown();
    }


    private static void start() {
        synchronized (running) {
            if (running.get()) {
                return;
            }
            running.set(true);

            executorService.execute(() -> {
                try {
                    while (running.get()) {
                        try {
                            String msg = queue.take();
                            if (null == msg) {
                                continue;
                            }
                            Map<String, String> data = new HashMap<>(map);
                            data.put(HEADER_OTHERS_KEY_EXCEPTION, msg);
                            // Beans are looked up for each message after take, so a lookup failure
                            // before the Spring context is ready drops that message after logging
                            // it.
                            NettyClient nettyClient = SpringContextHolder.getBean(NettyClient.class);
                            NettyClientProperties prop = SpringContextHolder.getBean(NettyClientProperties.class);
                            nettyClient.sendMsg(new SealedMessage(new SealedMessage.Header(prop.getClientUserId(),
                                    "clientLogUpload", data), new SealedMessage.Payload(data)));
                        } catch (Exception e) {
                            logger.error("log err", e);
                        } catch (Error error) {
                            logger.error("log err", error);
                        }
                    }
                } finally {
                    logger.error("ExceptionHandler is quit");
                }
            });
        }

    }

    public static void doHandler(String message) {
        boolean bool = offer(message);
        if (!bool) {
            clearQueue();
            offer(message);
        }
    }

    /**
     * Resets init so the next offer runs init again, then calls start, which returns at once while
     * running is true.
     */
    private static void clearQueue() {
        if (init.get()) {
            init.set(false);
            start();
        }
    }

    private static boolean offer(String item) {
        if (!init.get()) {
            init();
        }
        return queue.offer(item);
    }
}
