/*
 * Pulls batches of messages from a message bus client and passes each one to the handlers
 * registered for its publish code on the "messageBus" channel, then sends a receipt ack back to
 * the bus. The constructor builds the MBClient from message-bus.url and message-bus.token.
 * afterPropertiesSet starts a thread that keeps calling pullMessage while canRun, the client and
 * HttpConfig.SYS_RUNNING allow it. pullMessage places each batch in a shared queue that workers on
 * the static EXECUTOR drain through call. call resolves the large-payload and gzip flags,
 * dispatches through handlerOne and builds the ack. destroy clears canRun to end the loop.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.messageBus;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.IGlobalMessageEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageReceiptHandler;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageEventInitListener;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.dto.MessageAck;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.SubResponse;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.utils.ZipUtil;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.event.AckTuple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.env.Environment;

public class MessageBusInit implements InitializingBean, DisposableBean {
    private final static Logger log = LoggerFactory.getLogger(MessageBusInit.class);


    /**
     * Null when construction failed; the pull loop only runs while this is non-null.
     */
    private MBClient mbClient;
    private Environment environment;
    private MessageEventInitListener messageEventInitListener;
    /**
     * Set through setJanusUploader; only dealSuperBigData uses it, to fetch oversized payloads.
     */
    private JanusUploader janusUploader;
    /**
     * Shared by all instances: 2 core threads, 8 maximum, and 16 queued tasks. When the pool and
     * the queue are both full, CallerRunsPolicy runs the task on the submitting pull thread
     * instead of rejecting it.
     */
    public static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(2, 8, 60, TimeUnit.SECONDS,
                    new ArrayBlockingQueue(16), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.CallerRunsPolicy());
    /**
     * Volatile so that the pull thread sees the write made by destroy.
     */
    private volatile boolean canRun = true;




    /**
     * Any failure, including a blank url or token, is logged and leaves mbClient null instead of
     * failing bean creation, which keeps the pull loop from running.
     */
    public MessageBusInit(Environment environment, MessageEventInitListener messageEventInitListener) {
        try {
            this.messageEventInitListener = messageEventInitListener;
            this.environment = environment;
            //客户端初始化
            String url = environment.getProperty("message-bus.url");
            String token = environment.getProperty("message-bus.token");
            log.info("message-bus-url: {} ", url);
            if (StringUtils.isBlank(url) || StringUtils.isBlank(token)) {
                throw new IllegalArgumentException("message-bus.url ,message-bus.token 为空 ");
            }
            this.mbClient = MBClient.getInstance(url, token);
            // The receipt handler gets the same client, so that call can send acks through it.
            MessageReceiptHandler.init(this.mbClient);

            log.info("MessageBusInit created");
        } catch (Exception e) {
            log.error("MessageBusInit error :{} ", ErrorUtil.getStackMsg(e));
            this.mbClient = null;

        }
    }

    /**
     * pull message from message bus
     *
     * @return true if messages were pulled and handled
     */
    public boolean pullMessage() {
        // An exception or Error from sub() or from scheduling the workers is logged and returns
        // false, which makes the pull loop sleep before it pulls again.
        try {
            //pull message
            SubResponse sub = this.mbClient.sub();
            log.debug("拉取的消息内容:[{}]", JSONObject.toJSONString(sub));
            List<ResponseMessage> responseMessages = sub.getResponseMessages();
            log.info("拉取的消息个数:[{}]", responseMessages == null ? 0 : responseMessages.size());
            if (CollectionUtils.isEmpty(responseMessages)) {
                return false;
            }

            // A thread-safe queue lets the workers share the batch. Each poll removes a distinct
            // message, so each message is taken once no matter how many workers run.
            Queue<ResponseMessage> msgQueue = new LinkedBlockingQueue<ResponseMessage>(responseMessages);
            // The latch counts workers, not messages. For example, with 4 worker threads and 10
            // messages, four tasks drain the queue and the latch opens once all four finish, so
            // the next pull waits until this batch is processed.
            CountDownLatch cdl = new CountDownLatch(LocalCLusterProperties.getInstance().getListenerHandleThreadNum());
            for (int i = 0; i < LocalCLusterProperties.getInstance().getListenerHandleThreadNum(); i++) {
                EXECUTOR.execute(() -> {
                    try {
                        call(msgQueue);
                    } finally {
                        // Counting down in finally keeps await from blocking forever when call
                        // throws.
                        cdl.countDown();
                    }
                });
            }
            // Both a normal finish and an interrupted wait return true, so the loop pulls again
            // without sleeping.
            try {
                cdl.await();
                return true;
            } catch (Exception e) {
                return true;
            }
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
        } catch (Error e) {
            log.error(ErrorUtil.getStackMsg(e));
        }
        return false;
    }

    /**
     * Worker loop: it polls until the queue is empty and handles and acks each message in turn.
     */
    public void call(Queue<ResponseMessage> msgQue) {
        ResponseMessage responseMessage = null;
        while ((responseMessage = msgQue.poll()) != null) {
            String pubAppKey = responseMessage.getPubAppKey();
            String pubCode = responseMessage.getPubCode();
            String tenantId = (String) responseMessage.getProperties().get("tenantId");

            log.debug("pubAppKey:[{}],pubCode:[{}],tenantId:[{}]", pubAppKey, pubCode,tenantId);
            String msgId = responseMessage.getId() + "";

            AckTuple<Boolean, String> ackTuple = null;
            try {
                String janus_userId = (String) responseMessage.getProperties().get("janus_userId");
                // For a large payload the content holds an object-service reference. That
                // reference is resolved only when enableSuperBigData is true. If fetching it
                // fails, the message is acked with its raw receipt handle and skipped. If the
                // switch is off, a warning is logged and the unresolved content goes on to the
                // handlers.
                if ("true".equals(responseMessage.getProperties().get("superBigDataCompressFlag"))) {
                    if (Boolean.TRUE.toString().equalsIgnoreCase((String) HttpConfig.getConfig("enableSuperBigData"))) {
                        if (!dealSuperBigData(responseMessage)) {
                            MessageReceiptHandler.sendACK(responseMessage.getReceiptHandle());
                            continue;
                        }
                    } else {
                        log.warn("msgid:{},requestName:{} 超大报文处理开关未开启", responseMessage.getId(), responseMessage.getPubCode());
                    }
                }
                // Decompression runs after the large-payload fetch, so fetched content can still
                // be gzipped. Removing the flag keeps it out of the handler header.
                if ("true".equals(responseMessage.getProperties().get("compressFlag"))) {
                    responseMessage.setContent(ZipUtil.ungzip(responseMessage.getContent()));
                    responseMessage.getProperties().remove("compressFlag");
                }
                Set<IGlobalMessageEventListener> handlers = MessageEventInitListener.findHandler(pubCode, "messageBus", janus_userId);
                // Having no handler still acks with status true, so the message is not reported as
                // failed.
                if (handlers == null || handlers.size() == 0) {
                    ackTuple = new AckTuple<>(true, "消息总线下发的消息无消息处理器,pubCode:" + pubCode);
                } else if (handlers.size() == 1) {
                    ackTuple = handlerOne(responseMessage, handlers.iterator().next());
                } else {
                    boolean finalResult = true;
                    Map<String, AckTuple<Boolean, String>> map = new HashMap<>();

                    for (IGlobalMessageEventListener handler : handlers) {
                        AckTuple<Boolean, String> ackTemp = handlerOne(responseMessage, handler);
                        String classFullName = handler.getClass().getName();
                        // The key is the simple class name; two handlers that share one overwrite
                        // each other's entry.
                        String shortName = classFullName.substring(classFullName.lastIndexOf(".") + 1, classFullName.length());
                        map.put(shortName, ackTemp);
                        if (!ackTemp.status) {
                            finalResult = false;
                        }
                    }
                    log.info(JacksonUtil.getInstance().toJson(map));
                    ackTuple = new AckTuple<>(finalResult, JacksonUtil.getInstance().toJson(map));
                }

            } catch (Exception e) {
                log.error("msgId:{}处理异常,{}", msgId, ErrorUtil.getStackMsg(e));
                ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(e));
            } catch (Error ex) {
                log.error("msgId:{}处理异常,{}", msgId, ErrorUtil.getStackMsg(ex));
                ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(ex));
            }
            if (null == ackTuple) {
                log.error("{} 缺失有效回执，请补充回执内容！！！", msgId);
                ackTuple = new AckTuple<>(false, "缺失有效回执，请补充回执内容");
            }

            // The receipt handle is JSON describing a MessageAck; its status and message are
            // filled in and it is sent back as JSON.
            MessageAck ack = JacksonUtil.getInstance().fromJson(responseMessage.getReceiptHandle(), MessageAck.class);
            ack.setStatus(ackTuple.status);
            // A blank message is sent as null; any other message is cut to its first 20
            // characters, so a 500-character stack trace arrives as 20 characters.
            ack.setMessage(StringUtils.isBlank(ackTuple.getMessage()) ? null : StringUtils.substring(ackTuple.getMessage(), 0, 20));
            MessageReceiptHandler.sendACK(JacksonUtil.getInstance().toJson(ack));
        }
    }

    /**
     * Returns true only when the object service returns non-blank content, which then replaces the
     * reference and drops the flag. Blank content or any exception returns false, and the caller
     * then acks and skips the message.
     */
    private boolean dealSuperBigData(ResponseMessage responseMessage) {
        try {
            String actContent = janusUploader.readFromObjectService(responseMessage.getContent());
            if (StringUtils.isNotBlank(actContent)) {
                responseMessage.setContent(actContent);
                responseMessage.getProperties().remove("superBigDataCompressFlag");
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            log.warn("msgId:{}获取超大报文失败:{},{}", responseMessage.getId(), ex.getMessage(), ErrorUtil.getStackMsg(ex));
            return false;
        }
    }

    /**
     * Builds the handler header from the message properties plus bus metadata, then calls the
     * handler. Failures come back as false acks carrying the stack text.
     */
    private AckTuple<Boolean, String> handlerOne(ResponseMessage responseMessage, IGlobalMessageEventListener handler) {
        AckTuple<Boolean, String> ackTuple = null;
        String pubAppKey = responseMessage.getPubAppKey();
        String pubCode = responseMessage.getPubCode();
        String msgId = responseMessage.getId() + "";
        try {
            Map<String, Object> header = new HashMap<>();
            // Properties go in first, so the fixed keys below overwrite properties with the same
            // name. The five fallbacks further down only fill keys the properties lack; for
            // example, a missing userId becomes pubAppKey.
            header.putAll(responseMessage.getProperties());
            header.put("pubAppKey", pubAppKey);
            header.put("pubCode", pubCode);
            header.put("eventType", pubCode);
            header.put("thirdPartyId", responseMessage.getThirdPartyId());
            header.put("consumeTimes", responseMessage.getConsumeTimes());
            header.put("receivedTime", responseMessage.getReceivedTime());
            header.put("receiptHandle", responseMessage.getReceiptHandle());
            if (header.get("msgId") == null) {
                header.put("msgId", responseMessage.getId());
            }
            if (header.get("createTime") == null) {
                header.put("createTime", responseMessage.getReceivedTime());
            }
            if (header.get("userId") == null) {
                header.put("userId", pubAppKey);
            }
            if (header.get("requestName") == null) {
                header.put("requestName", pubCode);
            }
            if (header.get("payLoadId") == null) {
                header.put("payLoadId", responseMessage.getId());
            }
            // Result-aware listeners supply their own status and message, which are copied into
            // the framework AckTuple.
            if (handler instanceof AbsGlobalMessageEventWithResultListener) {
                AbsGlobalMessageEventWithResultListener absMessageListener = (AbsGlobalMessageEventWithResultListener) handler;
                com.calnelor.apollo.janus.standalone.sdk.message.AckTuple<Boolean, String> ackTuple1 = absMessageListener.onMessageWithResult(msgId, header, responseMessage.getContent(), "messageBus");
                ackTuple = new AckTuple<>(ackTuple1.getStatus(), ackTuple1.getMessage());

            } else {
                boolean flag = handler.onMessage(msgId, header, responseMessage.getContent(), "messageBus");
                String message = flag ? "处理成功" : "处理失败";
                ackTuple = new AckTuple<>(flag, message);
            }
        } catch (Exception ex) {
            log.error("msgId:{}处理异常,{}", msgId, ErrorUtil.getStackMsg(ex));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(ex));
        } catch (Error ex) {
            log.error("msgId:{}处理异常,{}", msgId, ErrorUtil.getStackMsg(ex));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(ex));
        }

        return ackTuple;
    }

    /**
     * Starts a background thread that keeps pulling messages and
     * dispatches them to the registered handlers.
     */
    @Override
    public void afterPropertiesSet() {
        // The loop ends when destroy clears canRun, when the client is null, or when SYS_RUNNING
        // turns false.
        new Thread(() -> {
            while (canRun && this.mbClient != null && HttpConfig.SYS_RUNNING) {
                try {
                    int size = MessageEventInitListener.EVENT_CLASS_HANDLERS.size();
                    // Because of short-circuiting, nothing is pulled while no handlers are
                    // registered. The thread sleeps when there are no handlers, when a pull is
                    // empty, or when a pull fails; for example, an interval of 1000 waits one
                    // second.
                    if (size == 0 || !pullMessage()) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(LocalCLusterProperties.getInstance().getFetchMessageInterval());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // An exception in one iteration is logged and the loop goes straight to the
                    // next check without sleeping.
                    log.info(" {}", ErrorUtil.getStackMsg(e));
                }
            }
        }, "PullMessageFromMessageBus").start();


    }


    @Override
    public void destroy() throws Exception {
        // This only signals the loop. The flag is read at the top of each iteration, so a pull
        // already in progress and its workers finish first.
        this.canRun = false;

    }

    /**
     * Injected after construction; dealSuperBigData reads this field, and any exception it raises
     * there is caught and returns false.
     */
    public void setJanusUploader(JanusUploader janusUploader) {
        this.janusUploader = janusUploader;
    }
}
