package com.calnelor.apollo.janus.standalone.sdk.example;

import com.calnelor.apollo.janus.standalone.sdk.annotation.GlobalEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AckTuple;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageSenderUtils;
import com.calnelor.apollo.janus.standalone.sdk.message.PubMessageResponse;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 示例宿主：classpath 上有 sdk，设置见 sdk-example.properties（spring.config.name）。每个开启的渠道发一条事件，
 * 监听器打印收到的事件。对端：ElasticMQ localhost:9324（队列 sdk-example）、消息总线替身 18070、消息服务替身 9999、
 * 属地集成平台 8012（项目 demo）
 */
@SpringBootApplication
public class SdkExample {
    private static final Logger log = LoggerFactory.getLogger(SdkExample.class);

    /** 渠道开关 -> 按 janus.sdk.eventType-channel-config.send.* 走该渠道的事件类型 */
    private static final String[][] EVENTS = {
            {"janus.sdk.sqs-enabled", "invoice-created"},
            {"janus.sdk.message-bus-enabled", "bill-created"},
            {"janus.sdk.janus-enabled", "notice-created"},
            {"janus.sdk.janus-standalone-enabled", "order.synced"}};

    public static void main(String[] args) {
        ConfigurableApplicationContext context = new SpringApplicationBuilder(SdkExample.class)
                .properties("spring.config.name=sdk-example").run(args);
        Environment environment = context.getEnvironment();
        MessageSenderUtils sender = context.getBean(MessageSenderUtils.class);
        for (String[] event : EVENTS) {
            if (!environment.getProperty(event[0], Boolean.class, false)) {
                continue;
            }
            Map<String, String> properties = new HashMap<>();
            properties.put("businessNo", "example-" + event[1]);
            // 属地集成平台把 eventType 为本项目与集群共有 TCP 接口（order.synced）的消息转给云集成平台，消息服务再交给 others_destinations
            properties.put("eventType", event[1]);
            properties.put("others_destinations", "[\"" + environment.getProperty("tcp.client.userId") + "\"]");
            PubMessageResponse response = sender.sendMsgWithConfig(event[1], "{\"no\":\"" + event[1] + "-1\"}", properties);
            log.info("sent {}: {} {}", event[1], response.getSuccess(), response.getMessage());
        }
    }

    @Component
    @GlobalEventListener(eventType = "*")
    static class PrintListener extends AbsGlobalMessageEventWithResultListener {
        @Override
        public AckTuple onMessageWithResult(String messageId, Map headers, String messageBody, String source) {
            log.info("received {} from {}: {}", headers.get("eventType"), source, messageBody);
            return new AckTuple(true, "处理成功");
        }
    }
}
