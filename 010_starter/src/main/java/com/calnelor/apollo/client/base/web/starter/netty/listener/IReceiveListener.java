package com.calnelor.apollo.client.base.web.starter.netty.listener;

import com.calnelor.apollo.msg.SealedMessage;

/**
 * <strong>Interface.</strong>
 * <p>
 * Netty 客户端主动接收信息的监听器，此为监听器接口类 
 * <p>
 */
public interface IReceiveListener
{

    /**
     * <strong>Abstract.</strong>
     * <p>
     * 当客户端接收到消息时，将该消息传入该方法进行监听
     * </p>
     * @param msg 服务端发送的消息
     *
     * */
    void onReceive(SealedMessage msg) throws Exception;

}
