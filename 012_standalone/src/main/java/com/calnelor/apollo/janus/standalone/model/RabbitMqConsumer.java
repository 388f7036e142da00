/*
 * Reads messages one at a time from a single RabbitMQ queue over a channel supplied by the caller,
 * decoding each body as UTF-8 text. Acknowledging and closing go through that same channel, and
 * every failure is logged rather than thrown.
 */
package com.calnelor.apollo.janus.standalone.model;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.GetResponse;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMqConsumer implements MqConsumer{
    private final static Logger log = LoggerFactory.getLogger(RabbitMqConsumer.class);
    private Channel channel;
    private String queue_name;

    public RabbitMqConsumer(Channel channel, String queue_name){
        this.channel = channel;
        this.queue_name = queue_name;
    }

    @Override
    public String poll() {
        // With auto-acknowledge the broker counts a message as delivered once it is fetched, so it
        // is not redelivered if later processing fails.
        boolean autoAck = true;
        GetResponse resp = null;
        try {
            resp = channel.basicGet(queue_name, autoAck);
            // basicGet returns null when the queue is empty, so null here means no message.
            if(resp == null){
                return null;
            }
            String message = new String(resp.getBody(), "UTF-8");
            return message;
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
            return "";
        }
    }

    @Override
    public void ack(long deliveryTag) {
        try {
           // Passing true acknowledges every unacknowledged delivery on this channel up to and
           // including this tag.
           channel.basicAck(deliveryTag, true);
        } catch (IOException e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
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
