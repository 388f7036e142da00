package com.calnelor.apollo.client.base.web.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnelor.apollo.client.base.web.starter.common.ExceptionHandler;
import com.calnelor.apollo.client.base.web.starter.common.util.FileBytesHelper;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.NettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.stub.message.MessageServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 自动配置（经 spring.factories）建出的 NettyClient 连接消息服务替身（本进程内启动）
 */
@SpringBootTest(classes = NettyClientStarterTest.App.class, properties = {
        "calnelor.apollo.netty.host=localhost",
        "calnelor.apollo.netty.client-user-id=" + NettyClientStarterTest.USER,
        "calnelor.apollo.netty.heart-rate=200",
        "calnelor.apollo.netty.filter-by-customer-no=C1",
        "calnelor.apollo.netty.listener-class=com.calnelor.apollo.client.base.web.starter.NettyClientStarterTest$Heard"})
class NettyClientStarterTest {
    static final String USER = "starter-test";
    static MessageServer server;

    @EnableAutoConfiguration
    static class App {
    }

    public static class Heard implements IReceiveListener {
        static final BlockingQueue<SealedMessage> MSGS = new LinkedBlockingQueue<>();

        @Override
        public void onReceive(SealedMessage msg) {
            MSGS.offer(msg);
        }
    }

    @Autowired
    INettyClient client;

    @DynamicPropertySource
    static void serverPort(DynamicPropertyRegistry registry) throws Exception {
        Properties settings = MessageServer.settings();
        settings.setProperty("message.server.port", "0");
        server = new MessageServer(settings).start();
        registry.add("calnelor.apollo.netty.port", server::getPort);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void autoConfiguredClientIsConnectedAndHeartbeats() throws Exception {
        assertTrue(((NettyClient) client).isConnect());
        assertTrue(client.getReceiveListener() instanceof Heard);
        for (int i = 0; i < 50 && server.getLastKeepAlived(USER) == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.isConnected(USER), "the heartbeat names the channel");
    }

    @Test
    void pushedMessageIsReceiptedAndReachesTheListenerUnlessFiltered() throws Exception {
        SealedMessage other = message("salesBillResult", "C2", "for C2");
        SealedMessage mine = message("salesBillResult", "C1", "for C1");
        assertEquals(1, server.push(other));
        assertEquals(1, server.push(mine));

        assertEquals("for C1", Heard.MSGS.poll(10, TimeUnit.SECONDS).getPayload().getObj());
        take(server.getReceived(), m -> "request_receipt".equals(m.getHeader().getRequestName())
                && other.getHeader().getMsgId().equals(m.getHeader().getOthers().get("sourceMsgId")));
        take(server.getReceived(), m -> "request_receipt".equals(m.getHeader().getRequestName())
                && mine.getHeader().getMsgId().equals(m.getHeader().getOthers().get("sourceMsgId"))
                && "1".equals(m.getHeader().getOthers().get("zt")));
        assertEquals(null, Heard.MSGS.poll(300, TimeUnit.MILLISECONDS), "C2 is filtered out");
    }

    @Test
    void compressedPayloadIsRestoredBeforeTheListener() throws Exception {
        String big = "0123456789abcdef".repeat(8000);
        SealedMessage msg = message("bigPush", "C1", FileBytesHelper.bytesToHexString(FileBytesHelper.jzlib(big.getBytes())));
        msg.getHeader().getOthers().put("bigDataCompress", "true");
        server.push(msg);
        assertEquals(big, Heard.MSGS.poll(10, TimeUnit.SECONDS).getPayload().getObj());
    }

    @Test
    void exceptionIsReportedToTheServer() throws Exception {
        ErrorUtil.holdExceptionMsg(new IllegalStateException("boom"));
        SealedMessage report = take(server.getReceived(), m -> "clientLogUpload".equals(m.getHeader().getRequestName()));
        assertEquals(USER, report.getHeader().getUserId());
        assertTrue(report.getHeader().getOthers().get("exception_msg").contains("IllegalStateException: boom"));
    }

    @Test
    void eachQueuedExceptionIsReportedWithItsOwnMessage() throws Exception {
        for (int i = 0; i < 5; i++) {
            ExceptionHandler.doHandler("failure " + i);
        }
        for (int i = 0; i < 5; i++) {
            String expected = "failure " + i;
            take(server.getReceived(), m -> "clientLogUpload".equals(m.getHeader().getRequestName())
                    && expected.equals(m.getHeader().getOthers().get("exception_msg"))
                    && expected.equals(((Map<?, ?>) m.getPayload().getObj()).get("exception_msg")));
        }
    }

    private static SealedMessage message(String requestName, String customerNo, String body) {
        Map<String, String> others = new HashMap<>();
        others.put("customerNo", customerNo);
        others.put("others_destinations", "[\"" + USER + "\"]");
        return new SealedMessage(new SealedMessage.Header("platform", requestName, others), new SealedMessage.Payload(body));
    }

    private static SealedMessage take(BlockingQueue<SealedMessage> queue, Predicate<SealedMessage> wanted) throws InterruptedException {
        for (SealedMessage m; (m = queue.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (wanted.test(m)) {
                return m;
            }
        }
        return fail("not received");
    }
}
