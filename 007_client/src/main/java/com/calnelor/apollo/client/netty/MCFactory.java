/*
 * Entry point for a TCP message client. The first parameterised getInstance call creates the
 * shared instance, opens the NettyTCPClient and starts a configurable number of receive threads in
 * the ApolloThreadPool. Listeners are registered on every receive thread. Outgoing messages go
 * through sendMessage, which pauses before each send. syncRequestAndResponse pairs a request with
 * its reply through a one-slot queue held in REQUEST_RESPONSE. close shuts down the channel,
 * listeners, message cache and thread pool, in that order.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.client.utils.FileBytesUtil;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCFactory {
    private final static Logger log = LoggerFactory.getLogger(MCFactory.class);

    //customerNo+responseName+payLoadId 作为key ArrayBlockingQueue作为value
    public static final ConcurrentHashMap<String, ArrayBlockingQueue<SealedMessage>> REQUEST_RESPONSE = new ConcurrentHashMap<>();
    static volatile MCFactory instance = null;
    /**
     * The array is sized once, when the class loads, from receive.thread.num (default 1). Its
     * elements stay null until the first parameterised getInstance call fills them.
     */
    static final ApolloThread[] receiveThreads = new ApolloThread[ClientConfig.getConfig().getIntProperty("receive.thread.num", 1)];

    private MCFactory() {
        SealedMessageCache.init();
    }

    /**
     * Only the first call uses its arguments. Later calls return the existing instance and start
     * no further threads.
     */
    public static MCFactory getInstance(String userId, String host, int port) {
        if (MCFactory.instance == null) {
            synchronized (MCFactory.class) {
                if (MCFactory.instance == null) {
                    MCFactory.instance = new MCFactory();
                    NettyTCPClient.getInstance(userId, host, port);
                    //设置多个线程
                    for (int i = 0; i < receiveThreads.length; i++) {
                        ApolloThread apolloThread = new ReceiveMessageThread();
                        apolloThread.setThreadName("receiveThread-" + i);
                        log.info("启动线程~~~~~~{}", apolloThread.getThreadName());
                        receiveThreads[i] = apolloThread;
                        ApolloThreadPool.getInstance().submit(apolloThread);
                    }
                }
            }
        }
        return MCFactory.instance;
    }

    public static MCFactory getInstance() {
        if (instance == null) {
            throw new RuntimeException("请先有参初始化...");
        }
        return instance;
    }

    /**
     * Every receive thread gets the same listener object. The array is fully populated at this
     * point, because an instance only exists after the loop that fills it has run.
     */
    public void registerListener(IMessageListener messageListener) {
        for (int i = 0; i < receiveThreads.length; i++) {
            ((ReceiveMessageThread) receiveThreads[i]).registerListener(messageListener);
            log.info("注册消息监听~~~~~~{}", i);
        }
    }

    /**
     * 移除监听
     */
    public void removeListener() {
        for (int i = 0; i < receiveThreads.length; i++) {
            ((ReceiveMessageThread) receiveThreads[i]).removeListener();
            log.info("移除消息监听~~~~~~{}", i);
        }
    }

    /**
     * 异步发送消息
     *
     * @param sealedMessage payLoadId是必须字段
     * @return
     */
    public boolean sendMessage(SealedMessage sealedMessage) {
        boolean result = false;
        // 校验参数
        if (StringUtils.isBlank(sealedMessage.getHeader().getPayLoadId())) {
            // This check sits outside the try, so a blank payLoadId throws to the caller instead
            // of returning false.
            throw new RuntimeException("业务号payLoadId不能为空!");
        }

        // 发送消息
        try {
            // Each send first sleeps for send.interval.mmt milliseconds (default 20), which spaces
            // out the sends made from one thread.
            Thread.sleep(ClientConfig.getConfig().getIntProperty("send.interval.mmt", 20));
            // A return value of 0 from the client counts as not sent.
            result = NettyTCPClient.getInstance().sendMessage(sealedMessage) != 0;
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
        }
        return result;
    }

    /**
     * 同步获取应答   无论是否成功结果都要有一个应答
     *
     * @param requestName  请求接口名称
     * @param responseName 响应接口名称
     * @param parameterMap 必定存在customerNo,payLoadId信息
     * @param obj          业务参数信息
     * @return 对于的响应消息
     */
    public SealedMessage syncRequestAndResponse(String requestName, String responseName, Map<String, String> parameterMap, String obj) {
        SealedMessage sealedMessage = null;
        if (null != parameterMap && !parameterMap.isEmpty()) {
            // 校验参数
            if (StringUtils.isNotBlank(parameterMap.get("payLoadId")) && StringUtils.isNotBlank(responseName) && StringUtils.isNotBlank(parameterMap.get("customerNo"))) {
                try {
                    SealedMessage request = SealedMessageBuilder.buildSealedMessage(requestName, parameterMap, obj);
                    //直接放一个元素进去
                    REQUEST_RESPONSE.put(parameterMap.get("customerNo") + responseName + parameterMap.get("payLoadId"), new ArrayBlockingQueue<>(1));
                    if (sendMessage(request)) {
                        // Waits for up to 30 seconds. poll returns null on timeout.
                        sealedMessage = REQUEST_RESPONSE.get(parameterMap.get("customerNo") + responseName + parameterMap.get("payLoadId")).poll(30, TimeUnit.SECONDS);
                    }
                } catch (Exception e) {
                    log.error(ErrorUtil.getStackMsg(e));
                } finally {
                    // The key is removed in every case: after a reply, after a timeout, or after
                    // an exception.
                    REQUEST_RESPONSE.remove(parameterMap.get("customerNo") + responseName + parameterMap.get("payLoadId"));
                }
                // When no reply arrives, the caller's parameterMap gains isValid=0 and a
                // substitute response is built. As a result, a message is returned in every case
                // that does not throw.
                if (null == sealedMessage) {
                    parameterMap.put("isValid", "0");
                    sealedMessage = SealedMessageBuilder.buildSealedMessage(responseName, parameterMap, "系统缓慢，请稍后再试...");
                }
            } else {
                throw new RuntimeException("目标代码customerNo、业务流水号payLoadId和响应代码responseName均不能为空！");
            }
        } else {
            throw new RuntimeException("parameterMap不能为空！");
        }
        return sealedMessage;
    }

    /**
     * 超过100K进行压缩
     *
     * @param sealedMessage
     * @return 返回null就代表处理异常
     */
    private SealedMessage compress(SealedMessage sealedMessage) {
        // Payloads longer than 102400 characters (for example 150000) are compressed with jzlib,
        // hex-encoded and flagged with bigDataCompress=true in the shared header. Shorter payloads
        // return the same message object. A null payload or a compression error gives null.
        SealedMessage resultMessage = null;
        if (null != sealedMessage.getPayload() && null != sealedMessage.getPayload().getObj()) {
            String payload_str;
            if (sealedMessage.getPayload().getObj() instanceof String) {
                payload_str = sealedMessage.getPayload().getObj().toString();
            } else {
                payload_str = JacksonUtil.getInstance().toJson(sealedMessage.getPayload().getObj());
                // Records the payload's class name in the header. The header is changed even when
                // the message is not compressed.
                sealedMessage.getHeader().getOthers().put("clazzName", sealedMessage.getPayload().getObj().getClass().getName());
            }
            //指定大小 100K
            if (payload_str.length() > 102400) {
                try {
                    byte[] bytes = FileBytesUtil.jzlib(payload_str.getBytes());
                    String hexString = FileBytesUtil.bytesToHexString(bytes);
                    sealedMessage.getHeader().getOthers().put("bigDataCompress", "true");
                    resultMessage = new SealedMessage(sealedMessage.getHeader(), new SealedMessage.Payload(hexString));
                } catch (Exception e) {
                    log.info("msgId:{} 压缩异常:{}", sealedMessage.getHeader().getMsgId(), ErrorUtil.getStackMsg(e));
                }
            } else {
                //不是大文件直接返回
                resultMessage = sealedMessage;
            }
        }
        return resultMessage;
    }

    /**
     * The instance field is not cleared here, so getInstance keeps returning this closed instance
     * afterwards.
     */
    public void close() {
        NettyTCPClient.getInstance().closeChannel();
        removeListener();
        SealedMessageCache.stop();
        ApolloThreadPool.getInstance().shutDown();

    }

}
