/*
 * Concrete client service built on the abstract base; its constructor runs init, so creating it
 * starts the main thread and the Netty client. sendInner delivers one message by pushing it to
 * Redis or, after optional validation, over Netty through doSend. When a delivery fails, sendInner
 * pushes messages marked for requeue back onto Redis. send and sendMessage only hand messages to
 * ResponseHandler, and requestReceipt builds a receipt message for a received one. stop shuts the
 * fast and slow thread pools before stopping the main thread.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.redis.RedisClient;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CLIENT SERVICE
 *
 */
public class ClientService extends AbstractClientService {

    private static final Logger logger = LoggerFactory.getLogger(ClientService.class);

    /**
     * client config
     */
    ClientConfig clientConfig = ClientConfig.getConfig();

    /**
     * 消费者 重新监听 开关 key
     */
    public final static String KEY_REDIS_CONSUMERS_LISTENER_SWITCH = "redis.consumers.listener.switch";

    /**
     * redis 上报 开关 key
     */
    public final static String KEY_REDIS_UPSTREAM_SWITCH = "redis.upstream.switch";

    /**
     * 消费redis 开关 key
     */
    public final static String KEY_REDIS_DOWNSTREAM_SWITCH = "redis.downstream.switch";


    /**
     * CONSTRUCT
     */
    public ClientService(){
          // Runs after the field initializers, so clientConfig is already set here; the base init
          // sets up its own config, main thread and connection.
          super.init();
    }

    /**
     * 发送数据入栈
     * <p>
     * 状态 1 表示发送成功
     *
     * @param sealedMessage sealedMessage
     */
    @Override
    public void sendInner(SealedMessage sealedMessage) {

        try {

            // A null message is ignored without any logging.
            if (null != sealedMessage) {

                // 根据不同配置  开关 上报 REDIS 还是 上报 SOCKET
                int status = 0;

                // 上报 开关 ON
                String upstream_on_off = clientConfig.getProperty(KEY_REDIS_UPSTREAM_SWITCH);

                // 监听  ON
                String listener_on_off = clientConfig.getProperty(KEY_REDIS_CONSUMERS_LISTENER_SWITCH);

                // 上报开关 ON  && 监听开关 ON
                if (StringUtils.equalsIgnoreCase(upstream_on_off, "on")
                        &&
                        StringUtils.equalsIgnoreCase(listener_on_off, "on")
                ) {
                    // Redis is used only when both switches read "on" in any letter case, for
                    // example upstream "ON" and listener "on"; if either switch is missing or
                    // "off", the message goes over Netty. A successful lpush2 maps to status 1.
                    status = RedisClient.getInstance().lpush2(sealedMessage) ? 1 : 0;
                } else {

                    try {
                        // 配置开关 控制是否需要 消息校验    默认开启
                        if (ClientConfig.getConfig().getBooleanProperty("netty.send.verify", true)) {
                            // Validation stays on unless netty.send.verify is false. An
                            // IllegalArgumentException from validation or from doSend skips the
                            // send and leaves status at 0.
                            MessageVerifyHelper.verify(sealedMessage);
                        }
                        // doSend may add clazzName and bigDataCompress entries to this message's
                        // header, because the header object is shared with any compressed copy.
                        status = super.doSend(sealedMessage);
                    } catch (IllegalArgumentException e) {
                        // 跳过推送
                        logger.error("Netty 抛送 {} 消息校验失败：{}", sealedMessage.getHeader().getRequestName(), JacksonUtil.getInstance().toJson(sealedMessage.getPayload().getObj()), e);
                    }
                }

                // 恢复重新放入消息队列
                if (status != 1) {

                    // 打印 状态 丢失的 消息
                    if (StringUtils.isNotBlank((CharSequence) sealedMessage.getHeader().getOthers().get("MESSAGE_UPLOAD_QUEUE"))) {

                        logger.info(String.format("【redis】=== 消息将重新放入队列[ %s ]...（进行中）===MSG_ID：%s", sealedMessage.getHeader().getRequestName(), sealedMessage.getHeader().getMsgId()));

                        // The marker is removed before the push, so the message placed back on the
                        // queue no longer carries MESSAGE_UPLOAD_QUEUE.
                        sealedMessage.getHeader().getOthers().remove("MESSAGE_UPLOAD_QUEUE");

                        boolean isPush = RedisClient.getInstance().lpush2(sealedMessage);

                        if (isPush) {
                            logger.info(String.format("【redis】=== 消息重新放入队列[ %s ]...（成功）===MSG_ID：%s", sealedMessage.getHeader().getRequestName(), sealedMessage.getHeader().getMsgId()));
                        } else {
                            // A failed push is logged as a lost message, with no further retry.
                            logger.error(String.format("【redis】=== ！！！队列[ %s ] 消息丢失！！！ ===MSG_ID：%s", sealedMessage.getHeader().getRequestName(), sealedMessage.getHeader().getMsgId()));
                        }
                    }

                    // Logged for every failed send, whether or not the message was requeued.
                    logger.info("msg send fail:{},", sealedMessage.getHeader().getMsgId());

                } else {
                    // 记录 发送成功的消息  业务层面确认 才是 真正发送
                    String reqName = sealedMessage.getHeader().getRequestName();

                    // Success logs skip any request whose name contains keepAlived.
                    if (!StringUtils.contains(reqName, "keepAlived")) {
                        logger.info("msg send ok:{}, {} 属性：{}", sealedMessage.getHeader().getMsgId(), reqName, sealedMessage.getHeader().getOthers());
                    }
                }

            }
        } finally {
            sealedMessage = null;
        }
    }

    /**
     * Client 停止运行
     */
    @Override
    public void stop() {
        // 关闭所有线程池 //杀业务线程
        FastThreadPoolHelper.shutdown();

        //SLOW
        SlowThreadPoolHelper.shutdown();

        // 关闭杀死主线程
        super.doStop();
    }

    /**
     * 交给 ResponseHandler 处理并返回反馈flag
     *
     * @param msg SealedMessage
     * @return flag
     */
    @Override
    public boolean sendMessage(SealedMessage msg) {

        final boolean[] flag = {true};
        // The flag is never changed, so this returns true whenever ResponseHandler.handler returns
        // without throwing.
        ResponseHandler.handler(msg);
        return flag[0];
    }


    /**
     * @param msg SealedMessage
     * @return flag
     */
    @Override
    public boolean send(SealedMessage msg) {

        // Follows the same path as sendMessage and never calls sendInner directly.
        return sendMessage(msg);
    }

    /**
     * 请求回执，创建回执
     *
     * @param msg SealedMessage
     * @param zt  zt
     */
    @Override
    public void requestReceipt(SealedMessage msg, String zt) {

        //1. head ===========================================================
        // 分布式 进 队列  回执
        SealedMessage.Header theader = msg.getHeader();
        Map<String, String> others = new HashMap<String, String>(2);

        // The receipt header points back at the source message: its msg id under both sourceMsgId
        // and payLoadId, the status zt, the source request name and the source user id.
        others.put("sourceMsgId", theader.getMsgId()); // source_msgId

        others.put("zt", zt); // status

        // payLoadId 和 源消息头都增加 一个msgId用来表示
        others.put("payLoadId", theader.getMsgId()); // payLoadId   =source_msgId

        // 发送的 消息 run 在 哪
        others.put("sourceRequestName", theader.getRequestName()); // source_request_name

        // 发送 端用户 ufid
        others.put("sourceUserId", theader.getUserId());  // source_userId

        // 2. payload   =============================================
        // 接收者 个体 组用户ufid
        //其他用户
        String strUsers = "[\"" + theader.getUserId() + "\"]"; // destination
        // The destination is a JSON array holding only the source user id, so a message from user
        // u1 yields ["u1"].
        others.put("others_destinations", strUsers);

        // The receipt is sent as this client's configured client.userId with request name
        // request_receipt and an empty string payload. It is handed to ResponseHandler rather than
        // sent directly.
        SealedMessage.Header header = new SealedMessage.Header(ClientConfig.getConfig().getProperty("client.userId"), "request_receipt", others);
        SealedMessage.Payload payload = new SealedMessage.Payload("");
        SealedMessage rmsg = new SealedMessage(header, payload);

        // rmsg 为回执消息
        ResponseHandler.handler(rmsg);
    }
}
