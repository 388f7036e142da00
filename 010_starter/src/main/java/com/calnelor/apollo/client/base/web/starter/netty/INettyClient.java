/*
 * Client contract for sending SealedMessages over Netty: sendMsg status codes, listener
 * management, lifecycle calls, and a default method that builds and sends a receipt for a received
 * message.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.Map;

public interface INettyClient {
    /**
     * 发送成功
     */
    int SEND_OK = 1;
    /**
     * 发送失败
     */
    int SEND_ERROR = 0;


    /**
     * 获取 netty 配置
     *
     * @return NettyClientProperties
     */
    NettyClientProperties getNettyConfig();

    void setReceiveListener(IReceiveListener listener);

    IReceiveListener getReceiveListener();

    void init(INettyClient client);

    void clearReceiveListener();

    void stop();

    /**
     * Builds a request_receipt message addressed back to the sender. others carries the source
     * msgId, the status zt, and others_destinations as a one-element JSON array of the sender's
     * user id (user u1 gives ["u1"]). The payload is empty, and the return value is sendMsg's
     * code.
     */
    default int requestReceipt(SealedMessage msg, String zt) {
        SealedMessage.Header theader = msg.getHeader();
        Map<String, String> others = new HashMap(2);
        others.put("sourceMsgId", theader.getMsgId());
        others.put("zt", zt);
        String strUsers = "[\"" + theader.getUserId() + "\"]";
        others.put("others_destinations", strUsers);
        SealedMessage.Header header = new SealedMessage.Header(getNettyConfig().getClientUserId(),
                "request_receipt", others);

        SealedMessage.Payload payload = new SealedMessage.Payload("");
        SealedMessage rmsg = new SealedMessage(header, payload);

        return sendMsg(rmsg);
    }

    /**
     * 发送消息 阻塞方式
     *
     * @param msg the msg
     * @return 错误码 int
     */
    int sendMsg(SealedMessage msg);

}
