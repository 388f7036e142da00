package com.calnelor.apollo.client.base.api;

import com.calnelor.apollo.msg.SealedMessage;

/**
 * 消息监听器接口类
 */
public interface IReceiveListener {

    /**
     * 接收消息，如果有异常需要用户自行处理
     * @param msg 接收到的消息
     */
    void onReceive(SealedMessage msg) throws Exception;
}
