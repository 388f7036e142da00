/*
 * Routes feedback messages to listener beans by event type. The constructor keys each
 * FeedbackMessageEventListener bean by its @FeedbackMessage value in a concurrent map. onMessage
 * looks up the eventType header there and hands headers and body to the match. getEventName gives
 * a display label and is called from the @ApiLog expression.
 */
package com.calnelor.local.crc.feedback.event;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * 异步消息处理工厂
 * </p>
 *
 */
@Component
public class FeedbackMessageEventFactory {

    private static final Logger log = LoggerFactory.getLogger(FeedbackMessageEventFactory.class);

    private ConcurrentMap<String, FeedbackMessageEventListener> feedbackMessageHandlerMap = new ConcurrentHashMap<>();

    /**
     * The property holds a SpEL map literal, evaluated into pairs of event type and label.
     */
    @Value("#{${message.event.type}}")
    private Map<String, String> eventTypeMap;

    /**
     * getIfAvailable yields null when no listener bean exists. Both null and an empty list only
     * log a warning, so every message then fails as an invalid type. findAnnotation also searches
     * superclasses, so proxy subclasses still resolve. A later listener with the same value
     * replaces an earlier one.
     */
    public FeedbackMessageEventFactory(ObjectProvider<List<FeedbackMessageEventListener>> objectProvider) {
        List<FeedbackMessageEventListener> providerIfAvailable = objectProvider.getIfAvailable();
        if (providerIfAvailable == null || providerIfAvailable.isEmpty()) {
            log.warn("FeedbackMessageHandler not found.");
        } else {
            providerIfAvailable.forEach(handler -> {
                Class<? extends FeedbackMessageEventListener> handlerClass = handler.getClass();
                FeedbackMessage feedbackMessage = AnnotationUtils.findAnnotation(handlerClass, FeedbackMessage.class);
                String handlerType = feedbackMessage.value();
                log.debug("FeedbackMessageHandlers::{}==>{}", handlerType, handlerClass.getName());
                feedbackMessageHandlerMap.put(handlerType, handler);
            });
        }
    }

    @ApiLog("【#{#this.getEventName(#p0[eventType]?:'')}】平台下发的消息$#{#p0[businessNo]?:''}")
    public XResult onMessage(MessageHeaders headers, String body) {
        XResult restResult;
        String eventType = (String) headers.get("eventType");
        // An unregistered type gives a failed XResult, not an exception; e.g. eventType "foo"
        // returns a failure ending in "- foo".
        if (feedbackMessageHandlerMap.containsKey(eventType)) {
            restResult = feedbackMessageHandlerMap.get(eventType).onMessage(headers, body);
        } else {
            restResult = XResult.fail("Rabbit receives eventType is invalid - " + eventType);
        }
        return restResult;
    }

    /**
     * Covers the '' that the log expression passes when the header is absent. A non-empty
     * configured label wins, else the type itself; e.g. "billPush" with no entry returns
     * "billPush".
     */
    public String getEventName(String eventType) {
        if (StringUtils.isEmpty(eventType)) {
            return "未知的";
        }
        return StringUtils.isNotEmpty(eventTypeMap.get(eventType)) ? eventTypeMap.get(eventType) : eventType;
    }
}
