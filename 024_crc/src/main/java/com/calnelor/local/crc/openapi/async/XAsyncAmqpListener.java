/*
 * Consumes messages from a RabbitMQ queue whose queue, exchange and routing key names are built
 * from the customer number property, and hands each message to a Spring bean method named in its
 * headers. The body is decoded as UTF-8 JSON into the class named by the bodyClassName header. The
 * target bean is looked up by the class in implClassName, and the method named by implMethodName
 * is called with the parsed object. Any exception is logged, so the listener returns normally.
 */
package com.calnelor.local.crc.openapi.async;

import com.alibaba.fastjson.JSON;
import com.calnelor.apollo.utils.MsgUtils;
import com.calnelor.local.base.trace.TraceId;
import com.calnelor.local.base.util.SpringUtils;
import com.calnelor.local.base.util.XMethodUtils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.stereotype.Component;

/**
 * RabbitMQ异步消息监听器
 */
@Component
public class XAsyncAmqpListener {

    private static final Logger log = LoggerFactory.getLogger(XAsyncAmqpListener.class);

    /**
     * 监听异步消息
     *
     * @param headers 消息头
     * @param message org.springframework.amqp.core.Message
     */
    @TraceId
    @RabbitListener(bindings = @QueueBinding(
            value = @Queue(
                    value = "#{'local.async.'+'${local.global.customerNo}'+'.queue'}",
                    durable = "true"),
            exchange = @Exchange(value = "#{'local.async.'+'${local.global.customerNo}'+'.exchange'}"),
            key = "#{'local.async.'+'${local.global.customerNo}'+'.routingKey'}"
    ))
    public void process(@Headers MessageHeaders headers, Message message) {
        try {
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            // A missing implMethodName header leaves this null.
            String implMethodName = (String) headers.get("implMethodName");
            String bodyClassName = (String) headers.get("bodyClassName");
            // The class name passes through MsgUtils.checkAllowedClass before it is loaded.
            Class<?> bodyClass = ClassUtils.getClass(MsgUtils.checkAllowedClass(bodyClassName));
            Object argument = JSON.parseObject(body, bodyClass);
            // Slash-separated names are turned into dotted ones, so "com/a/B" becomes "com.a.B". A
            // missing header throws NullPointerException here, which the catch below handles.
            String implClassName = ((String) headers.get("implClassName")).replace('/', '.');
            Class<?> implClass = ClassUtils.getClass(MsgUtils.checkAllowedClass(implClassName));
            // Lookup is by type, so Spring throws if there is no bean of that type or if several
            // match.
            Object implBean = SpringUtils.getContext().getBean(implClass);
            XMethodUtils.invokeIgnoreException(implMethodName, implBean, new Object[]{argument});
        } catch (Exception e) {
            // Exceptions stop here, so no failure reaches the listener container.
            log.error("[local.async.queue]Rabbit message process failure", e);
        }
    }
}
