/*
 * Publishes an object as a JSON message that asks the consuming side to call a chosen method with
 * it. Both public overloads take a method reference, resolve it through XLambdaUtils to a
 * SerializedLambda, and pass it to the private overload. That overload writes the referenced class
 * and method name, and the body's runtime class, into the message headers. It then sends to an
 * exchange and routing key derived from the configured customer number.
 */
package com.calnelor.local.crc.openapi.async;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.function.XConsumer;
import com.calnelor.local.base.function.XFunction;
import com.calnelor.local.base.util.XLambdaUtils;

import java.lang.invoke.SerializedLambda;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * RabbitMQ异步消息发送模板
 */
@Component
public class XAsyncAmqpTemplate {

    /**
     * 全局配置
     */
    @Autowired
    private GlobalConfig globalConfig;
    /**
     * org.springframework.amqp.core.AmqpTemplate
     */
    @Autowired
    private AmqpTemplate amqpTemplate;

    /**
     * 发送异步消息
     * @param body RabbitMQ消息
     * @param func 消息处理方法引用
     * @param <T> 类型
     */
    public <T> void convertAndSend(T body, XFunction<T, ?> func) {
        try {
            // Resolution and AMQP errors are rethrown as they are through ExceptionUtils.rethrow,
            // so callers get the original exception without declaring it.
            convertAndSend(body, XLambdaUtils.resolveFunction(func));
        } catch (AmqpException | ReflectiveOperationException e) {
            ExceptionUtils.rethrow(e);
        }
    }

    /**
     * 发送异步消息
     * @param body RabbitMQ消息
     * @param consumer 消息处理方法引用
     * @param <T> 类型
     */
    public <T> void convertAndSend(T body, XConsumer<T> consumer) {
        try {
            convertAndSend(body, XLambdaUtils.resolveConsumer(consumer));
        } catch (AmqpException | ReflectiveOperationException e) {
            ExceptionUtils.rethrow(e);
        }
    }

    /**
     * 发送MQ消息
     *
     * @param body             消息
     * @param serializedLambda SerializedLambda
     * @param <T>              消息类型
     */
    private <T> void convertAndSend(T body, SerializedLambda serializedLambda) {
        // The headers are added in a post-processor because convertAndSend builds the Message
        // itself. The lambda captures body and serializedLambda.
        MessagePostProcessor messagePostProcessor = (Message message) -> {
            MessageProperties messageProperties = message.getMessageProperties();
            Map<String, Object> headers = messageProperties.getHeaders();
            headers.put("implMethodName", serializedLambda.getImplMethodName());
            headers.put("implClassName", serializedLambda.getImplClass());
            // The runtime class is recorded, not T, so a subclass instance is parsed back as that
            // subclass on the consuming side.
            headers.put("bodyClassName", body.getClass().getName());
            return message;
        };
        // For example, customer number 1001 gives exchange local.async.1001.exchange and routing
        // key local.async.1001.routingKey.
        String exchange = "local.async." + globalConfig.getCustomerNo() + ".exchange";
        String routingKey = "local.async." + globalConfig.getCustomerNo() + ".routingKey";
        amqpTemplate.convertAndSend(exchange, routingKey, JSONObject.toJSONString(body), messagePostProcessor);
    }
}
