/*
 * Publishes persistent text messages to a RabbitMQ exchange over a channel supplied by the caller,
 * and reports success as a boolean instead of throwing. The routing key picks the destination
 * queue through the exchange's bindings, and colse releases the channel.
 */
package com.calnelor.apollo.janus.standalone.model;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMqProducer implements MqProducer{
    private final static Logger log = LoggerFactory.getLogger(RabbitMqProducer.class);
    private Channel channel;

    public RabbitMqProducer(Channel channel){
        this.channel = channel;
    }

    @Override
    public boolean sendMsg(String routingKey, String msg) {
        log.info("routingKey:{},msg", routingKey, msg);
        try {
            // Targets the exchange literally named exchange_name, with persistent text/plain
            // properties so that durable queues keep the message on disk.
            channel.basicPublish("exchange_name", routingKey, MessageProperties.PERSISTENT_TEXT_PLAIN,msg.getBytes());
            return true;
        } catch (IOException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (Error e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
        // Reached only when publishing threw; any Exception or Error is logged and turned into
        // false.
        return false;
    }

    @Override
    public void colse() {
        try {
            if(channel != null){
                channel.close();
            }
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
    }
}
