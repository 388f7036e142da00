/*
 * Adds a default updateClient that only logs a warning, so implementers supply onReceive and may
 * leave update messages unhandled.
 */
package com.calnelor.apollo.client.base.web.starter.netty.listener;

import com.calnelor.apollo.msg.SealedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface IBaseReceiveListener
        extends IReceiveListener
{

    Logger logger = LoggerFactory.getLogger(IBaseReceiveListener.class);

    /**
     * <strong>Default.</strong>
     * <p>
     * 客户端版本管理
     * </p>
     *
     * @param msg
     */
    default void updateClient(SealedMessage msg) {
        logger.warn("暂时无法处理（Update Client）消息");
    }

}
