/*
 * Callback contract for received messages; returning true marks consumption.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

public interface IMessageListener {
    //return true 说明已经消费了
    boolean onMessage(SealedMessage sealedMessage);
}
