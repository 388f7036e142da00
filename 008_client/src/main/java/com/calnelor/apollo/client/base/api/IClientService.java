package com.calnelor.apollo.client.base.api;

import com.calnelor.apollo.msg.SealedMessage;

/**
 * API接口类
 * 通过此类为接口入口进行数据的发送
 */
public interface IClientService {

    /**
     * 发送消息封装后的响应
     *
     * @param msg 消息体
     * @return 是否发送成功
     */
    boolean send(SealedMessage msg);

    /**
     * 添加消息接收监听器
     *
     * @param receiveListener 反馈监听器
     */
    void addReceiveListener(IReceiveListener receiveListener);

    /**
     * Returns the listener last passed to addReceiveListener, or null if none was added.
     */
    IReceiveListener getReceiveListener();

    /**
     * Client 停止运行
     *
     */
    void stop();

    /**
     * redis or netty choose
     * @param msg SealedMessage
     * @return boolean
     */
    boolean sendMessage(SealedMessage msg);

    /**
     * init the request information
     *
     * @param msg SealedMessage
     * @param zt zt
     */
    void requestReceipt( SealedMessage msg,String zt);

    /**
     * Transmits one message over Redis or Netty, depending on the configured switches;
     * ClientService implements this.
     */
    void sendInner(SealedMessage msg);
}
