/*
 * Consumes messages from a RabbitMQ queue that the listener declares, named by the
 * local.global.customerNo property. It decodes each body as UTF-8, logs the body with the headers,
 * and passes both to FeedbackMessageEventFactory.onMessage. Every exception is caught and logged,
 * so none propagates to the listener container, and SsdpContext.clean runs after every message.
 */
package com.calnelor.local.crc.feedback;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.retry.XRetryException;
import com.calnelor.local.base.trace.TraceId;
import com.calnelor.local.base.util.XThrowUtils;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventFactory;
import com.calnelor.local.ssdp.SsdpContext;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.handler.annotation.Headers;

public class FeedbackMessageRabbitListener {

    private static final Logger log = LoggerFactory.getLogger(FeedbackMessageRabbitListener.class);

    private FeedbackMessageEventFactory feedbackMessageEventFactory;

    public FeedbackMessageRabbitListener(final FeedbackMessageEventFactory eventFactory){
        this.feedbackMessageEventFactory = eventFactory;
    }

    @TraceId
    @RabbitListener(
            queuesToDeclare = @Queue("${local.global.customerNo}")
    )
    public void process(@Headers MessageHeaders headers, Message message){

        try{
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            log.info("收到平台下发消息：headers={},body={}", JSON.toJSONString(headers), body);

            feedbackMessageEventFactory.onMessage(headers, body);
        }catch (XRetryException ex){
            // Retry failures are logged at warn, with the root cause passed as the final argument,
            // while any other exception is logged at error with its full stack.
            log.warn("RabbitListener failure xRetry - {}"
                    , ex.getLocalizedMessage()
                    , XThrowUtils.getRootThrowable(ex)
            );
            return;
        }catch (Exception ex){
            log.error("Rabbit message process failure", ex);
            return;
        } finally {
            // Placed in finally so it runs on success and on both catch paths.
            SsdpContext.clean();
        }

    }
}
