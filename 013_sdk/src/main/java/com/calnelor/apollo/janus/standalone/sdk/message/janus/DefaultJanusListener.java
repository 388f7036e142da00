/*
 * Receives Janus messages from a TCP client, passes each one to the handler registered for its
 * request name, and then sends a receipt back. The constructor registers this listener with the
 * MCFactory singleton, but only when the local cluster properties enable Janus. It reads the user
 * id, server ip and port from the Spring Environment. onMessage builds a header map and calls the
 * handler. It turns any outcome or failure into an AckTuple, then builds the receipt and sends it
 * through MCFactory.getInstance().
 */
package com.calnelor.apollo.janus.standalone.sdk.message.janus;

import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AckTuple;
import com.calnelor.apollo.janus.standalone.sdk.message.IGlobalMessageEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageEventInitListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

/**
 * 用于janus 消息监听处理
 */
public class DefaultJanusListener implements IMessageListener {

    private static final Logger log = LoggerFactory.getLogger(DefaultJanusListener.class);

    private Environment environment;

    private MessageEventInitListener messageEventInitListener;

    public DefaultJanusListener(Environment environment, MessageEventInitListener messageEventInitListener) {
        this.environment = environment;
        this.messageEventInitListener = messageEventInitListener;
        MCFactory mcFactory = null;
        try {
            LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();
            if (localCLusterProperties.isJanusEnabled()) {
                String userId = environment.getProperty("janus.yun.tcp.client.userId");
                String ip = environment.getProperty("janus.yun.tcp.server.ip");
                // A missing port property becomes the string "null", so Integer.valueOf throws
                // NumberFormatException; the catch below logs it and the listener is never
                // registered.
                Integer port = Integer.valueOf(String.valueOf(environment.getProperty("janus.yun.tcp.server.port")));
                mcFactory = MCFactory.getInstance(userId, ip, port);
                // Registration passes this before construction finishes, so no further setup may
                // be added after this call that onMessage depends on.
                mcFactory.registerListener(this);
            } else {
                mcFactory = null;
            }
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
            mcFactory = null;
        }
    }

    /**
     * 用于通过消息实体获取监听器及消息事件并进行事件响应
     * <p>
     * 通过消息实体携带的requestName标识获取监听器，处理完成后发送回执。
     *
     * @param sealedMessage
     *                      接收的消息实体。
     */
    @Override
    public boolean onMessage(SealedMessage sealedMessage) {
        // 消息事件标识
        String messageEvent = sealedMessage.getHeader().getRequestName();
        // 消息id
        String msgId = sealedMessage.getHeader().getMsgId();
        sealedMessage.getHeader().getPayLoadId();
        log.debug("SealedMessage  : {}", JacksonUtil.getInstance().toJson(sealedMessage));
        AckTuple<Boolean, String> ackTuple = null;
        try {
            // The lookup is scoped to the "janus" channel; a null result means no handler is
            // registered for this request name.
            IGlobalMessageEventListener eventListener = MessageEventInitListener.findHandler(messageEvent,"janus");
            // 确定消息处理器后，开展业务回调
            if (eventListener != null) {
                try {
                    //header
                    Map<String,Object> header = new HashMap<>();
                    header.put("msgId", sealedMessage.getHeader().getMsgId());
                    header.put("createTime", sealedMessage.getHeader().getCreateTime());
                    header.put("userId", sealedMessage.getHeader().getUserId());
                    header.put("requestName", sealedMessage.getHeader().getRequestName());
                    header.put("payLoadId", sealedMessage.getHeader().getPayLoadId());
                    // The others entries are added last, so a key such as "msgId" in others
                    // overwrites the standard value put above; if getOthers returns null, putAll
                    // throws and the catch below sends a failed receipt.
                    header.putAll(sealedMessage.getHeader().getOthers());
                    //message
                    if (eventListener instanceof AbsGlobalMessageEventWithResultListener) {
                        AbsGlobalMessageEventWithResultListener absMessageListener
                                = (AbsGlobalMessageEventWithResultListener)eventListener;
                        ackTuple
                                = absMessageListener.onMessageWithResult(msgId,header,String.valueOf(sealedMessage.getPayload().getObj()),"janus");
                    } else {
                        boolean status
                                = eventListener.onMessage(msgId,header,String.valueOf(sealedMessage.getPayload().getObj()),"janus");
                        // For example, status true gives the pair (true, "处理成功") as the receipt
                        // content.
                        String resultMsg = status?"处理成功":"处理失败";
                        ackTuple = new AckTuple<>(status,resultMsg);
                    }
                } catch (Exception e) {
                    log.error("msgId:{}处理异常,{}",msgId,ErrorUtil.getStackMsg(e));
                    ackTuple = new AckTuple<>(false,ErrorUtil.getStackMsg(e));
                } catch (Error e) {
                    log.error("msgId:{}处理异常,{}",msgId,ErrorUtil.getStackMsg(e));
                    ackTuple = new AckTuple<>(false,ErrorUtil.getStackMsg(e));
                }

                // Covers a result-capable handler that returned null, so the receipt step below
                // always has a non-null tuple.
                if (null == ackTuple) {
                    log.error("{} 缺失有效回执，请补充回执内容！！！",msgId);
                    ackTuple = new AckTuple<>(false, "缺失有效回执，请补充回执内容");
                }
            } else {
                // 无消息处理器
                log.error("{} NO MessageEventListener！！！",messageEvent);
                // An unknown request name is acknowledged with status true, so the sender receives
                // a successful receipt carrying the "no handler" text.
                ackTuple = new AckTuple<>(true, "无消息处理器");
            }
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(e));
        } catch (Error e) {
            log.error(ErrorUtil.getStackMsg(e));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(e));
        }
        // 基于结果状态拼装回执
        try {
            //进行回执
            SealedMessage sendMessage
                    = SealedMessageBuilder.buildReceiptMessage(sealedMessage,ackTuple.getStatus(),ackTuple.getMessage());
            // The builder derives the receipt from the incoming message; a null result means no
            // receipt is sent.
            if (sendMessage != null) {
                MCFactory.getInstance().sendMessage(sendMessage);
            }
        } catch (Exception e) {
            log.error("msgId:{}处理异常,{}",msgId,ErrorUtil.getStackMsg(e));
        }
        // Always returns true; success or failure reaches the sender only through the receipt
        // status.
        return true;
    }

    /**
     * 发送回执
     * @param sealedMessage
     * @param msgId
     * @param ackTuple
     */
    private void sendACK(SealedMessage sealedMessage,String msgId,AckTuple<Boolean, String> ackTuple) {
        // Same receipt step as at the end of onMessage: build the receipt from the original
        // message and the tuple, and send it only if non-null. Send failures are logged and not
        // rethrown.
        try {
            //进行回执
            SealedMessage sendMessage
                    = SealedMessageBuilder.buildReceiptMessage(sealedMessage,ackTuple.getStatus(),ackTuple.getMessage());
            if (sendMessage != null) {
                MCFactory.getInstance().sendMessage(sendMessage);
            }
        } catch (Exception e) {
            log.error("msgId:{}处理异常,{}",msgId,ErrorUtil.getStackMsg(e));
        }

    }
}
