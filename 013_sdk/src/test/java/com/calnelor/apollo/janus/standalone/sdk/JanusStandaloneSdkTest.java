package com.calnelor.apollo.janus.standalone.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnelor.apollo.janus.standalone.sdk.annotation.GlobalEventListener;
import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.sdk.configHandler.PullSqsEventTypeQueueConfigHandler;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageEventInitListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AckTuple;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageSenderUtils;
import com.calnelor.apollo.janus.standalone.sdk.message.PubMessageResponse;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.stub.message.MessageServer;
import com.calnelor.stub.messagebus.MessageBusStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.wicp.tams.common.Conf;

import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.model.QueueAttributeName;

/**
 * 测试扮演宿主应用：只引入 sdk，事件按配置走四个渠道。ElasticMQ、消息服务、消息总线替身和扮演属地集成平台的 HTTP 端点都在本进程内启动
 */
@SpringBootTest(classes = JanusStandaloneSdkTest.Host.class, properties = {
        "janus.sdk.sqs-enabled=true",
        "janus.sdk.message-bus-enabled=true",
        "janus.sdk.janus-enabled=true",
        "janus.sdk.janus-standalone-enabled=true",
        "janus.sdk.message.refuse-size=1048576",
        "janus.sdk.eventType-channel-config.send.order-created=4",
        "janus.sdk.eventType-channel-config.send.invoice-*=1",
        "janus.sdk.eventType-channel-config.send.bill-*=2",
        "janus.sdk.sqs-eventType-queue.sendmapping.invoice-*=" + JanusStandaloneSdkTest.QUEUE,
        "janus.sdk.sqs-eventType-queue.receiveQueues=" + JanusStandaloneSdkTest.QUEUE,
        "tcp.client.userId=" + JanusStandaloneSdkTest.USER,
        "message-bus.token=" + JanusStandaloneSdkTest.USER})
class JanusStandaloneSdkTest {
    static final String USER = "sdk-test";
    static final String QUEUE = "sdk-invoice";
    /** 监听器收到的消息：eventType -> 来源:消息体 */
    static final Map<String, String> heard = new ConcurrentHashMap<>();
    /** 属地集成平台收到的发布：clientFlags|pubCode|请求体 */
    static final BlockingQueue<String> published = new LinkedBlockingQueue<>();
    static SqsClient sqs;
    static String queueUrl;
    static MessageServer messageServer;
    static MessageBusStub bus;

    @Autowired
    MessageSenderUtils sender;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Host {
        @Bean
        Listener listener() {
            return new Listener();
        }

        @Bean
        TargetedListener targetedListener() {
            return new TargetedListener();
        }
    }

    /** 只收发送方 sdk-test-2 的消息 */
    @GlobalEventListener(eventType = "targeted-event", janusUserId = USER + "-2")
    static class TargetedListener extends AbsGlobalMessageEventWithResultListener {
        @Override
        public AckTuple onMessageWithResult(String messageId, Map headers, String messageBody, String source) {
            return new AckTuple(true, "处理成功");
        }
    }

    @GlobalEventListener(eventType = "*")
    static class Listener extends AbsGlobalMessageEventWithResultListener {
        @Override
        public AckTuple onMessageWithResult(String messageId, Map headers, String messageBody, String source) {
            heard.put((String) headers.get("eventType"), source + ":" + messageBody);
            return new AckTuple(true, "处理成功");
        }
    }

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) throws Exception {
        String endpoint = "http://localhost:" + SQSRestServerBuilder.withInterface("localhost").withDynamicPort().start()
                .waitUntilStarted().localAddress().getPort();
        Properties aws = new Properties();
        aws.setProperty("xplat.aws.sqs.endpoint", endpoint);
        Conf.overProp(aws);
        sqs = SqsClient.builder().httpClientBuilder(UrlConnectionHttpClient.builder()).endpointOverride(URI.create(endpoint))
                .region(Region.US_EAST_1).credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("x", "x"))).build();
        queueUrl = sqs.createQueue(b -> b.queueName(QUEUE)).queueUrl();

        Properties settings = MessageServer.settings();
        settings.setProperty("message.server.port", "0");
        messageServer = new MessageServer(settings).start();
        bus = new MessageBusStub(0, USER).start();
        HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        gateway.createContext("/", JanusStandaloneSdkTest::gateway);
        gateway.start();

        registry.add("tcp.server.ip", () -> "localhost");
        registry.add("tcp.server.port", messageServer::getPort);
        registry.add("message-bus.url", () -> "http://localhost:" + bus.getPort());
        registry.add("janus.standalonePath", () -> "http://localhost:" + gateway.getAddress().getPort() + "/jcf-crc/");
    }

    /**
     * 扮演属地集成平台：message/pub 记下并返回消息 id，message/sub（日志查询命令）答无任务
     */
    static void gateway(HttpExchange exchange) throws IOException {
        String answer = "{\"code\":\"200\",\"message\":\"success\",\"result\":{}}";
        if (exchange.getRequestURI().getPath().endsWith("message/pub")) {
            published.add(exchange.getRequestHeaders().getFirst("clientFlags") + "|" + exchange.getRequestHeaders().getFirst("pubCode")
                    + "|" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = "{\"code\":\"200\",\"message\":\"success\",\"result\":\"M" + published.size() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    void eventRoutedToStandaloneIsPublishedToTheGateway() throws Exception {
        PubMessageResponse response = sender.sendMsgWithConfig("order-created", "{\"orderNo\":\"O1\"}", props("O1"));
        assertTrue(response.getSuccess(), response.getMessage());
        String[] post = published.poll(10, TimeUnit.SECONDS).split("\\|", 3);
        assertEquals("jcf-crc", post[0]);
        assertEquals("order-created", post[1]);
        Map body = JacksonUtil.getInstance().fromJson(post[2], Map.class);
        assertEquals("{\"orderNo\":\"O1\"}", body.get("content"));
        assertEquals("O1", ((Map) body.get("properties")).get("businessNo"));
    }

    @Test
    void eventRoutedToSqsReachesTheListenerAndIsDeleted() {
        PubMessageResponse response = sender.sendMsgWithConfig("invoice-created", "{\"invoiceNo\":\"I1\"}", props("I1"));
        assertTrue(response.getSuccess(), response.getMessage());
        await(() -> heard.containsKey("invoice-created"));
        assertEquals("sqs:{\"invoiceNo\":\"I1\"}", heard.get("invoice-created"));
        await(() -> {
            Map<QueueAttributeName, String> attributes = sqs.getQueueAttributes(b -> b.queueUrl(queueUrl).attributeNames(
                    QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES, QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES_NOT_VISIBLE)).attributes();
            return "0".equals(attributes.get(QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES))
                    && "0".equals(attributes.get(QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES_NOT_VISIBLE));
        });
    }

    @Test
    void eventRoutedToTheMessageBusReachesTheListenerAndIsAcked() {
        PubMessageResponse response = sender.sendMsgWithConfig("bill-created", "{\"billNo\":\"B1\"}", props("B1"));
        assertTrue(response.getSuccess(), response.getMessage());
        assertNotNull(response.getMessageId());
        await(() -> heard.containsKey("bill-created"));
        assertEquals("messageBus:{\"billNo\":\"B1\"}", heard.get("bill-created"));
        await(() -> bus.pending(USER) == 0);
    }

    @Test
    void messagePushedOverTcpReachesTheListenerAndIsReceipted() throws Exception {
        await(() -> messageServer.isConnected(USER));
        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", "N1");
        others.put("others_destinations", "[\"" + USER + "\"]");
        SealedMessage pushed = new SealedMessage(new SealedMessage.Header("platform", "notice-pushed", others), new SealedMessage.Payload("notice 1"));
        assertEquals(1, messageServer.push(pushed));
        await(() -> heard.containsKey("notice-pushed"));
        assertEquals("janus:notice 1", heard.get("notice-pushed"));
        for (SealedMessage m; (m = messageServer.getReceived().poll(10, TimeUnit.SECONDS)) != null; ) {
            if (pushed.getHeader().getMsgId().equals(m.getHeader().getOthers().get("sourceMsgId"))) {
                assertEquals("true", m.getHeader().getOthers().get("zt"));
                return;
            }
        }
        fail("no receipt");
    }

    @Test
    void listenerForAnotherSenderIsNotPicked() {
        await(() -> MessageEventInitListener.listenerHasLoad);
        assertFalse(MessageEventInitListener.findHandler("targeted-event", "sqs", USER).stream().anyMatch(h -> h instanceof TargetedListener));
        assertTrue(MessageEventInitListener.findHandler("targeted-event", "sqs", USER + "-2").stream().anyMatch(h -> h instanceof TargetedListener));
    }

    @Test
    void eventTypeLimitConfigFromTheCloudIsApplied() {
        new PullSqsEventTypeQueueConfigHandler().doHandler("{\"eventTypeLimitConfig\":{\"limited-event\":{\"2\":{\"fusing\":true}}}}");
        assertTrue(LocalCLusterProperties.getInstance().isfusing("limited-event", "2"));
    }

    @Test
    void refuseSizeInPlainBytesIsRead() {
        assertEquals(1048576, LocalCLusterProperties.getInstance().getMessageRefuseSize());
    }

    @Test
    void eventWithNoChannelFails() {
        PubMessageResponse response = sender.sendMsgWithConfig("unrouted-event", "{}", props("U1"));
        assertFalse(response.getSuccess());
        assertEquals("没有配置可发送的渠道！eventType：unrouted-event", response.getMessage());
    }

    private static Map<String, String> props(String businessNo) {
        Map<String, String> props = new HashMap<>();
        props.put("businessNo", businessNo);
        return props;
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
