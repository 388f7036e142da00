package com.calnelor.apollo.logger;

import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.logger.mlogger.LoggerProxy;
import com.calnelor.apollo.utils.JacksonUtil;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Session;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.slf4j.Logger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 钉钉报警发到本地 webhook（地址取自 email.properties 的 ddUrl）；日志 MQ 建生产者失败的队列不记为已存在
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApolloDdingFactoryTest {

    private static HttpServer server;
    private static final BlockingQueue<Map<String, Object>> received = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startWebhook() throws Exception {
        URI ddUrl = URI.create(EmailConfig.getConfig().getProperty("ddUrl"));
        server = HttpServer.create(new InetSocketAddress("localhost", ddUrl.getPort()), 0);
        server.createContext(ddUrl.getPath(), exchange -> {
            Map<String, Object> body = JacksonUtil.getInstance().fromJson(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
            body.put("Authentication", exchange.getRequestHeaders().getFirst("Authentication"));
            received.add(body);
            byte[] ok = "{\"errcode\":0,\"errmsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopWebhook() {
        server.stop(0);
    }

    @Test
    @Order(1)
    void loggerProxyErrorPostsMarkdownAlert() throws Exception {
        Logger log = LoggerProxy.getLogger(ApolloDdingFactoryTest.class);
        log.error("订单{}处理失败", "A1", new IllegalStateException("boom"));

        Map<String, Object> msg = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(msg, "no markdown alert posted");
        assertEquals("markdown", msg.get("msgtype"));
        Map<String, String> markdown = (Map<String, String>) msg.get("markdown");
        assertEquals("订单A1处理失败", markdown.get("title"));
        assertTrue(markdown.get("text").contains("> **提示：**\n订单A1处理失败"), markdown.get("text"));
        assertTrue(markdown.get("text").contains("boom"));
        assertTrue(markdown.get("text").contains("**故障IP:**"));
        assertEquals("test-token", msg.get("token"));
    }

    @Test
    @Order(2)
    void sendDdingNoticePostsTextAndIsRateLimited() throws Exception {
        assertTrue(ApolloDdingFactory.getFactory().sendDdingNotice("Redis 连接失败"));
        Map<String, Object> msg = received.poll(5, TimeUnit.SECONDS);
        assertEquals("text", msg.get("msgtype"));
        assertEquals("Redis 连接失败 故障机器:test-node", ((Map) msg.get("text")).get("content"));
        assertEquals(List.of("13800000000"), ((Map) msg.get("at")).get("atMobiles"));
        assertEquals("test-auth", msg.get("Authentication"));

        // 3秒内最多2条（上一个测试可能已占1条），超出后静默15秒
        int sent = 1;
        while (ApolloDdingFactory.getFactory().sendDdingNotice("第" + sent + "条")) {
            sent++;
            assertTrue(sent <= 2);
        }
        assertFalse(ApolloDdingFactory.getFactory().sendDdingNotice("静默中"));
        for (int i = 1; i < sent; i++) {
            assertNotNull(received.poll(5, TimeUnit.SECONDS));
        }
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    @Order(3)
    void queueWhoseProducerFailedIsNotTakenAsExisting() {
        Session refused = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Session.class}, (p, m, a) -> {
            throw new JMSException("会话被拒绝");
        });
        assertNull(SessionFactory.getFactory().getProducer(refused, "apollo.logger.new"));
        assertFalse(SessionFactory.queueNames.contains("apollo.logger.new"));
    }
}
