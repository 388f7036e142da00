/*
 * Sends outgoing messages from a single background worker in queue order. handler queues a message
 * and lazily starts the worker, which passes each message to the client service's sendInner. When
 * the public isNeedFocusConnect flag is true, the worker forces a reconnect to the configured
 * netty.server.ip and port and then clears the flag. The init, start, offer and retry logic
 * follows the same pattern as RequestHandler.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.transport.NettyTCPClient;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Doc: netty 發送消息
 */
public class ResponseHandler {

  private static final Logger logger = LoggerFactory.getLogger(ResponseHandler.class);

  private static AtomicBoolean init = new AtomicBoolean(false);

  private static ExecutorService executorService = Executors.newFixedThreadPool(1);

  private static AtomicBoolean running = new AtomicBoolean(false);

  private static BlockingQueue<SealedMessage> queue = new LinkedBlockingQueue<>();

  /**
   * Read by the worker at the top of each loop pass and set back to false after the reconnect.
   */
  public static Boolean isNeedFocusConnect = false;
  private static ClientConfig clientConfig = ClientConfig.getConfig();

  private static void init() {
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

  private static void start() {
    synchronized (running) {
      if (running.get()) {
        return;
      }
      running.set(true);
      executorService.execute(new Runnable() {

        @Override
        public void run() {
          try {
            for (; ; ) {

              if (!running.get()) {
                break;
              }
              try {
                // 判断是否需要重连
                if (isNeedFocusConnect) {
                  NettyTCPClient.getInstance(clientConfig.getProperty("netty.server.ip"), clientConfig
                      .getIntProperty("netty.server.port")).reFocusConnect();
                  isNeedFocusConnect = false;
                }
                SealedMessage message = queue.take();
                if (null == message) {
                  continue;
                }
                // Send failures land in the catches below, so the worker keeps running and that
                // message is not retried.
                ClientFactory.getService().sendInner(message);

              } catch (Exception e) {
                logger.error("Netty 消息发送异常：", e);
              } catch (Error error) {
                logger.error("Netty 消息发送异常：", error);
              }
            }
          } finally {
            logger.error("ResponseHandler stoped!!!!!!!!!!!!!!!!");
          }
        }
      });
    }
  }

  /**
   * If the first offer fails, clearQueue runs and the message is offered once more. The second
   * result is not checked.
   */
  public static void handler(SealedMessage message) {
    boolean bool = offer(message);
    if (!bool) {
      // 队列失败了
      clearQueue();
      offer(message);
    }
  }

  /**
   * Resets init and calls start, which returns at once while running is true.
   */
  private static void clearQueue() {
    if (init.get()) {
      init.set(false);
      start();
    }
  }

  private static boolean offer(SealedMessage item) {
    if (!init.get()) {
      init();
    }
    return queue.offer(item) ? true : false;
  }

}
