/*
 * Receives server messages into a static queue and processes them one at a time on a single worker
 * thread. The first call to doHandler lazily starts that worker through init and start. Each
 * message taken from the queue is inflated if it carries compressed data, then acknowledged to the
 * server. It is then routed to exactly one of these: receipt logging, the core-update event bus,
 * Redis, or the registered receive listener.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.google.common.eventbus.EventBus;
import com.calnelor.apollo.client.base.ClientBaseRun;
import com.calnelor.apollo.client.base.event.BusEvent;
import com.calnelor.apollo.client.base.event.CoreClientUpdateStartEvent;
import com.calnelor.apollo.client.base.redis.RedisClient;
import com.calnelor.apollo.client.base.transport.fileupload.utils.FileBytesHelper;
import com.calnelor.apollo.client.base.upgrade.IClientContext;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.MsgUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Doc: 調用 处理消息
 */
public class RequestHandler {

  private static Logger logger = LoggerFactory.getLogger(RequestHandler.class);

  /**
   * Set once the worker has been started, so later offers skip the synchronized block in init.
   */
  private static AtomicBoolean init = new AtomicBoolean(false);

  /**
   * A single thread means messages are handled strictly in queue order and never concurrently.
   */
  private static ExecutorService executorService = Executors.newFixedThreadPool(1);

  private static AtomicBoolean running = new AtomicBoolean(false);

  /**
   * Unbounded LinkedBlockingQueue with Integer.MAX_VALUE capacity, so offer returns false only if
   * that many messages are waiting.
   */
  private static BlockingQueue<SealedMessage> queue = new LinkedBlockingQueue<>();

  private static ClientConfig clientConfig = ClientConfig.getConfig();

  /**
   * Double-checked locking: the unsynchronized read keeps the common path lock-free, and the
   * second check stops two racing callers from both calling start.
   */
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
    // Guards on running so only one worker task is ever submitted while the flag stays set.
    synchronized (running) {
      if (running.get()) {
        return;
      }
      running.set(true);
      executorService.execute(new Runnable() {

        @Override
        public void run() {
          try {
            // take blocks until a message arrives, so running is re-checked only after each
            // message is handled.
            for (; ; ) {
              if (!running.get()) {
                break;
              }
              try {
                SealedMessage msg = queue.take();
                // Messages without a header or request name are dropped silently, with no receipt
                // sent.
                if (null == msg || null == msg.getHeader() || !StringUtils.isNotEmpty(msg.getHeader().getRequestName())) {
                  continue;
                }
                SealedMessage.Header header = msg.getHeader();

                // Decompression runs before any routing, so every branch below sees the inflated
                // payload.
                msg = holdBigCompress(msg);

                // 这里消息是回执的需要终止
                if (StringUtils.equalsIgnoreCase("request_receipt", header.getRequestName())) {
                  // 回执回复的 回复回执就屏蔽
                  logger.info("回执：{}>>> {} 状态：{}，发送方：{} 请求队列：{}", new Object[]{header.getUserId(), header.getOthers().get("sourceMsgId"), header.getOthers().get("zt"), header.getOthers().get("sourceUserId"), header.getOthers().get("sourceRequestName")});
                  // Receipts are logged and dropped before the acknowledgement step.
                  continue;
                }

                // 收到消息立即回复告知Server
                if (ClientConfig.getConfig().getBooleanProperty("client.request.receipt", true)) {
                  // Netty TCP Server 收到消息后，发送回执
                  ClientFactory.getService().requestReceipt(msg, "1");
                }

                if (IClientContext.isDebug()) {
                  logger.info("回执回复：>>> {}", msg.getHeader().getMsgId());
                }

                // Core update messages end here whether or not this client is targeted, so they
                // never reach Redis or the listener.
                if (StringUtils.equalsIgnoreCase("clientCoreUpdate", header.getRequestName())) {
                  // 只有 请求升级的客户端升级
                  String realUserIds = (String) header.getOthers().get("others_destinations");
                  // others_destinations holds a JSON array of user ids. The event is posted only
                  // when the configured client.userId is among them.
                  List<String> lists = JacksonUtil.getInstance().fromJson(realUserIds, List.class);
                  if (lists.contains(clientConfig.getProperty("client.userId"))) {
                    EventBus ev = ClientBaseRun.getEventBus();
                    BusEvent event = new CoreClientUpdateStartEvent(msg);
                    ev.post(event);
                  }
                  continue;
                }

                if (IClientContext.isDebug()) {
                  logger.error("【调试】收到Netty消息：", JacksonUtil.getInstance().toJson(msg));
                }

                // A message is delivered only when isFilterMsg returns false.
                if (!isFilterMsg(msg.getHeader().getOthers())) { // 批量过滤
                  // 通过配置，进入Redis消费，否则进入原有本地系统消息监听中
                  String downstream_on_off = clientConfig.getProperty("redis.downstream.switch");
                  // When redis.downstream.switch is "on" (case-insensitive), the message goes to
                  // Redis instead of the local listener.
                  if (StringUtils.equalsIgnoreCase(downstream_on_off, "on")) {
                    RedisClient.getInstance().lpush(msg);
                  } else {
                    if (null != ClientFactory.getService().getReceiveListener()) {
                      ClientFactory.getService().getReceiveListener().onReceive(msg);
                    } else {
                      logger.warn("【未配置监听】Netty消息下发失败，消息ID：{}，创建日期：{}", msg.getHeader().getMsgId(), msg.getHeader().getCreateTime());
                    }
                  }
                }

              } catch (Exception e) {
                logger.error(ErrorUtil.getStackMsg(e));
              } catch (Error error) {
                logger.error(ErrorUtil.getStackMsg(error));
              }
            }
          } finally {
            logger.error("RequestHandler is quit");
          }
        }
      });
    }
  }

  /**
   * Inflates a payload that was hex-encoded and zlib-compressed when the header's bigDataCompress
   * is "true". Example: a payload hex string is turned into bytes, decompressed, and read as text.
   * If clazzName is also set, that text is parsed as JSON into the named class; otherwise the text
   * itself becomes the payload. Any failure is logged and the message is returned, possibly
   * unchanged.
   */
  private static SealedMessage holdBigCompress(SealedMessage msg) {
    try {
      // 解析zip
      if ("true".equals(msg.getHeader().getOthers().get("bigDataCompress")) && (null != msg.getPayload() && null != msg
          .getPayload().getObj())) {
        String hexString = msg.getPayload().getObj().toString();
        if (StringUtils.isNotBlank(hexString)) {
          byte[] compressBytes = FileBytesHelper.hexStringToByte(hexString);
          if (null != compressBytes && compressBytes.length > 0) {
            byte[] oriBytes = FileBytesHelper.unjzlib(compressBytes);
            if (null != oriBytes && oriBytes.length > 0) {
              String oriString = new String(oriBytes);
              msg.getHeader().getOthers().remove("bigDataCompress");
              if (StringUtils.isNotBlank(msg.getHeader().getOthers().get("clazzName"))) {
                try {
                  Class clazz = Class.forName(MsgUtils.checkAllowedClass(msg.getHeader().getOthers().get("clazzName")));
                  msg = new SealedMessage(msg.getHeader(),
                      new SealedMessage.Payload(JacksonUtil.getInstance().fromJson(oriString, clazz)));
                  msg.getHeader().getOthers().remove("clazzName");
                } catch (ClassNotFoundException | SecurityException e) {
                  // An unknown or refused class still yields the decompressed text as the payload,
                  // and clazzName stays in the header.
                  msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(oriString));
                }
              } else {
                msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(oriString));
              }
            }
          }
        }
      }
    } catch (Exception e) {
      logger.error(ErrorUtil.getStackMsg(e));
    }
    return msg;
  }

  /**
   * 过滤任何带有 "groupFlag" 属性的消息，特指只监听 groupFlag 指定的值 | 过滤任何带有 "customerNo" 属性的消息，特指只监听customerNo 指定的值
   */
  protected static boolean isFilterMsg(Map<String, String> others) {
    boolean flag = false;
    ClientConfig conf = ClientConfig.getConfig();
    String groupFlags = StringUtils.trimToEmpty(conf.getProperty("client.groupFlag", ""));
    String cNos = StringUtils.trimToEmpty(conf.getProperty("client.userIds", ""));
    if (StringUtils.isNotEmpty(groupFlags) && (others.containsKey("groupFlag"))) {
      String sGroupFlag = others.get("groupFlag");
      String[] strs = groupFlags.split(",");
      if (!StringUtils.equalsAny(sGroupFlag, strs)) {
        return true;
      }
    }
    if (StringUtils.isNotEmpty(cNos) && others.containsKey("customerNo")) {
      String cNo = others.get("customerNo");
      String[] strs = cNos.split(",");
      if (!StringUtils.equalsAny(cNo, strs)) {
        return true;
      }
    }
    if (flag && IClientContext.isDebug()) {
      logger.info("【调试】过滤client.groupFlag 不属于 {} 或 client.userIds 不属于 {} 的消息", groupFlags, cNos);
    }
    return flag;
  }

  /**
   * Entry point for incoming messages. It tries the offer a second time after clearQueue if the
   * first attempt fails.
   */
  public static void doHandler(SealedMessage message) {
    boolean bool = offer(message);
    if (!bool) {
      // 队列失败了
      clearQueue();
      offer(message);
    }
  }

  /**
   * Only acts after init. It resets the init flag so the next offer runs init again, then calls
   * start.
   */
  private static void clearQueue() {
    if (init.get()) {
      init.set(false);
      start();
    }
  }

  /**
   * Every enqueue goes through here, so the first message ever offered triggers worker startup.
   */
  private static boolean offer(SealedMessage item) {
    if (!init.get()) {
      init();
    }
    return queue.offer(item) ? true : false;
  }

}
