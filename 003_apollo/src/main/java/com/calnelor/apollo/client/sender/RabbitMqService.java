package com.calnelor.apollo.client.sender;

/**
 * Publishing contract for message sends.
 */
public interface RabbitMqService {
    /**
     * 发送消息
     *
     * @param exchange   转发器名称
     * @param routingKey 路由键
     * @param msg        待发送消息
     */
    void doSend(final String exchange, final String routingKey, final String msg);
}
