/*
 * Registers the feedback RabbitMQ listener, built from the event factory bean. It is skipped only
 * when local.feedback.rabbit-listener.enabled is set to something other than true; a missing
 * property counts as enabled.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.FeedbackMessageRabbitListener;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "local.feedback.rabbit-listener.enabled",
        havingValue = "true", matchIfMissing = true)
public class XFeedbackRabbitListenerConfig {

    @Bean
    public FeedbackMessageRabbitListener feedbackMessageRabbitListener(FeedbackMessageEventFactory feedbackMessageEventFactory) {
        return new FeedbackMessageRabbitListener(feedbackMessageEventFactory);
    }
}
