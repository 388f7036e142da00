package com.calnelor.apollo.client.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.listener.handle.BaseReceiveMsgServiceHandle;
import com.calnelor.apollo.client.listener.handle.SalesResultListener;
import com.calnelor.apollo.client.listener.handle.XReceiveMsgType;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.pojo.JanusUrl;
import com.calnelor.apollo.client.utils.OpenApiDeal;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.stub.message.MessageServer;
import com.calnelor.stub.platform.PlatformApiStub;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * SalesResultListener 经 007 的 MCFactory 连接消息服务替身，按消息类型分发；OpenApiDeal 调用平台替身
 */
@SpringBootTest(classes = SalesResultListenerTest.Host.class, properties = {
        "calnelor.janus.tcp=localhost",
        "calnelor.janus.customer-no=" + SalesResultListenerTest.USER,
        "calnelor.janus.authentication=auth-1",
        // 处理类在初始化时经 getBeansWithAnnotation 取到自己（Boot 2.6 起默认禁止循环引用）
        "spring.main.allow-circular-references=true"})
class SalesResultListenerTest {
    static final String USER = "client-009";
    static MessageServer server;
    static HttpServer platform;

    /** 宿主的部分：MCFactory bean */
    @Configuration
    @EnableConfigurationProperties
    @Import({SalesResultListener.class, JanusUrl.class, OpenApiDeal.class, SalesBillHandle.class})
    static class Host {
        @Bean
        MCFactory mcFactory(JanusUrl janusUrl) {
            return MCFactory.getInstance(janusUrl.getCustomerNo(), janusUrl.getTcp(), janusUrl.getPort());
        }
    }

    @XReceiveMsgType("salesBillResult")
    static class SalesBillHandle extends BaseReceiveMsgServiceHandle {
        static final BlockingQueue<SealedMessage> HANDLED = new LinkedBlockingQueue<>();

        @Override
        public void process(SealedMessage message) {
            HANDLED.offer(message);
        }
    }

    @Autowired
    MCFactory mcFactory;
    @Autowired
    SalesResultListener listener;
    @Autowired
    OpenApiDeal openApiDeal;
    @Autowired
    JanusUrl janusUrl;

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) throws Exception {
        Properties settings = MessageServer.settings();
        settings.setProperty("message.server.port", "0");
        server = new MessageServer(settings).start();
        platform = PlatformApiStub.start(0);
        registry.add("calnelor.janus.port", server::getPort);
        registry.add("calnelor.janus.send-url", () -> "http://localhost:" + platform.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stop() {
        server.stop();
        platform.stop(0);
    }

    @BeforeEach
    void register() throws InterruptedException {
        mcFactory.registerListener(listener);
        for (int i = 0; i < 100 && !server.isConnected(USER); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void messagesAreDispatchedByTypeAndATypeWithoutHandlerStopsAtTheListener() throws Exception {
        server.push(message("invoicePush", "i-1", "no handler"));
        server.push(message("salesBillResult", "s-1", "result of S1"));
        SealedMessage handled = SalesBillHandle.HANDLED.poll(10, TimeUnit.SECONDS);
        assertEquals("salesBillResult", handled.getHeader().getRequestName());
        assertEquals("result of S1", handled.getPayload().getObj());
        assertFalse(listener.onMessage(new SealedMessage(new SealedMessage.Header(USER, "salesBillResult", null), null)));
        assertEquals(null, SalesBillHandle.HANDLED.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void sendMessageAndReceiptReachTheServer() throws Exception {
        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", "p-1");
        assertTrue(listener.sendMessage(others, "settlementUpload", "{\"settlementNo\":\"S1\"}"));
        SealedMessage sent = take(m -> "settlementUpload".equals(m.getHeader().getRequestName()));
        assertEquals(USER, sent.getHeader().getUserId());

        assertTrue(listener.sendReceipt(sent, true, "done"));
        SealedMessage receipt = take(m -> "request_receipt".equals(m.getHeader().getRequestName()) && USER.equals(m.getHeader().getUserId()));
        assertEquals(sent.getHeader().getMsgId(), receipt.getHeader().getOthers().get("sourceMsgId"));
        assertEquals("done", receipt.getPayload().getObj());
    }

    @Test
    void openApiPostGoesThroughTheGatewayWithItsHeaders() {
        String bill = "{\"appKey\":\"app-1\",\"requestData\":{\"main\":[{\"posNo\":\"S-1\",\"details\":[{\"itemName\":\"轮胎\"}]}]}}";
        JSONObject answer = JSON.parseObject(openApiDeal.getSendPost("/api/applyBill", "t-1", bill, "sign-1", "S-1"));
        assertEquals("0", answer.getJSONObject("header").getString("code"));
        PlatformApiStub.Req req = PlatformApiStub.RECEIVED.get(PlatformApiStub.RECEIVED.size() - 1);
        assertEquals("auth-1", req.header("Authentication"));
        assertEquals("t-1", req.header("tenantId"));
        assertEquals("sign-1", req.header("uiaSign"));
        assertEquals("S-1", req.header("serialNo"));

        String noPosNo = bill.replace("\"posNo\":\"S-1\",", "");
        assertEquals("1", JSON.parseObject(openApiDeal.getSendPost("/api/applyBill", "", noPosNo, "", "")).getJSONObject("header").getString("code"));

        String sendUrl = janusUrl.getSendUrl();
        janusUrl.setSendUrl("http://localhost:1/");
        assertEquals(500, JSON.parseObject(openApiDeal.getSendPost("/api/applyBill", "", bill, "", "")).getIntValue("code"));
        janusUrl.setSendUrl(sendUrl);
    }

    private static SealedMessage message(String requestName, String payLoadId, String body) {
        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", payLoadId);
        others.put("others_destinations", "[\"" + USER + "\"]");
        return new SealedMessage(new SealedMessage.Header("platform", requestName, others), new SealedMessage.Payload(body));
    }

    private static SealedMessage take(Predicate<SealedMessage> wanted) throws InterruptedException {
        for (SealedMessage m; (m = server.getReceived().poll(10, TimeUnit.SECONDS)) != null; ) {
            if (wanted.test(m)) {
                return m;
            }
        }
        return fail("not received");
    }
}
