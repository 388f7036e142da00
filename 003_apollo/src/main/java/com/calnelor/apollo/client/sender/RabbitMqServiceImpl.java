/*
 * Sends a string message by passing exchange, routing key and body to the injected
 * RabbitTemplate's convertAndSend, which turns the body into a message with the template's message
 * converter.
 */
package com.calnelor.apollo.client.sender;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("rabbitMQService")
public class RabbitMqServiceImpl implements RabbitMqService {

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Override
    public void doSend(String exchange, String routingKey, String msg) {
        rabbitTemplate.convertAndSend(exchange,routingKey,msg);
    }
}
