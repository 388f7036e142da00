package com.calnelor.janus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.janus.bridgehead.core.JanusBridgeheadConfiguration;
import com.calnelor.janus.config.core.config.ConfigHandler;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;
import com.calnelor.janus.framework.event.AckTuple;
import com.calnelor.janus.framework.event.ISealedMessageEventListener;
import com.calnelor.janus.framework.event.SealedMessageEvent;
import com.calnelor.janus.framework.event.SealedMessageEventListener;
import com.calnelor.stub.message.MessageServer;
import com.calnelor.stub.janus.JanusCloudStub;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * 集成平台客户端框架：经消息服务替身下发消息和指令，经集成平台替身拉取配置、上传指令结果
 */
class JanusFrameworkTest {
    private static final String USER = "janus-client";
    private static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private static final BlockingQueue<String> configs = new LinkedBlockingQueue<>();
    private static MessageServer server;
    private static HttpServer cloud;
    private static Path dir;
    private static AnnotationConfigApplicationContext context;

    @SealedMessageEventListener(requestName = "*")
    static class AllListener implements ISealedMessageEventListener {
        @Override
        public AckTuple<Boolean, String> onEvent(SealedMessageEvent event) {
            events.add(event.getRequestName());
            return new AckTuple<>(!"badEvent".equals(event.getRequestName()), "handled " + event.getRequestName());
        }
    }

    @JanusCmdAnnotation(sourceType = "listMessagePage")
    static class PageCmd implements IJanusCmdHandler {
        @Autowired
        JanusUploader uploader;

        @Override
        public void doHandler(SealedMessage sealedMessage) {
            uploader.sendJanusCmdResult(getSourceType(), sealedMessage.getHeader().getOthers().get("cmdSerialKey"), "page of " + sealedMessage.getPayload().getObj());
        }

        @Override
        public String getSourceType() {
            return "listMessagePage";
        }
    }

    static class ProjectConfig implements ConfigHandler {
        @Override
        public String getConfigKey() {
            return "clustersProjectInfo";
        }

        @Override
        public void doHandler(String configStr) {
            configs.add(String.valueOf(configStr));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        Properties settings = MessageServer.settings();
        settings.setProperty("message.server.port", "0");
        server = new MessageServer(settings).start();
        dir = Files.createTempDirectory("janus-cloud").toRealPath();
        writeConfig("{\"clustersProjectInfo\":\"v1\"}");
        cloud = JanusCloudStub.start(0, dir);

        Properties props = new Properties();
        props.setProperty("tcp.client.userId", USER);
        props.setProperty("tcp.server.ip", "localhost");
        props.setProperty("tcp.server.port", String.valueOf(server.getPort()));
        props.setProperty("janus.cloud.url", "http://127.0.0.1:" + cloud.getAddress().getPort());
        props.setProperty("janus.config.refresh-seconds", "1");
        context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("test", props));
        context.register(JanusBridgeheadConfiguration.class, AllListener.class, PageCmd.class, ProjectConfig.class);
        context.refresh();
        for (int i = 0; i < 100 && !server.isConnected(USER); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.isConnected(USER));
    }

    @AfterAll
    static void stop() {
        context.close();
        cloud.stop(0);
        server.stop();
    }

    @Test
    void pushedMessageReachesTheListenerAndItsAckGoesBack() throws Exception {
        SealedMessage ok = message("invoicePush", new HashMap<>(), "{}");
        server.push(ok);
        assertEquals("invoicePush", events.poll(10, TimeUnit.SECONDS));
        SealedMessage receipt = receipt(ok);
        assertEquals("true", receipt.getHeader().getOthers().get("zt"));
        assertEquals("handled invoicePush", receipt.getPayload().getObj());

        SealedMessage bad = message("badEvent", new HashMap<>(), "{}");
        server.push(bad);
        assertEquals("false", receipt(bad).getHeader().getOthers().get("zt"));
    }

    @Test
    void commandReachesItsHandlerAndTheResultReachesTheCloud() throws Exception {
        Map<String, String> others = new HashMap<>();
        others.put("sourceType", "listMessagePage");
        others.put("cmdSerialKey", "cmd-1");
        server.push(message("janusCmd", others, "{\"page\":1}"));
        Path results = dir.resolve("received/cmd-result.jsonl");
        for (int i = 0; i < 100 && !Files.exists(results); i++) {
            Thread.sleep(100);
        }
        String result = new String(Files.readAllBytes(results), StandardCharsets.UTF_8);
        assertTrue(result.contains("\"cmdSerialKey\":\"cmd-1\"") && result.contains("page of {\\\"page\\\":1}"), result);
    }

    @Test
    void configHandlerIsCalledWhenItsValueChanges() throws Exception {
        assertEquals("v1", configs.poll(10, TimeUnit.SECONDS));
        writeConfig("{\"clustersProjectInfo\":\"v2\"}");
        assertEquals("v2", configs.poll(10, TimeUnit.SECONDS));
        writeConfig("{}");
        assertEquals("null", configs.poll(10, TimeUnit.SECONDS));
    }

    private static void writeConfig(String json) throws Exception {
        Files.write(dir.resolve("config.json"), json.getBytes(StandardCharsets.UTF_8));
    }

    private static SealedMessage message(String requestName, Map<String, String> others, String payload) {
        others.put("payLoadId", "p-" + System.nanoTime());
        others.put("others_destinations", "[\"" + USER + "\"]");
        return new SealedMessage(new SealedMessage.Header("janus-cloud", requestName, others), new SealedMessage.Payload(payload));
    }

    private static SealedMessage receipt(SealedMessage sent) throws InterruptedException {
        for (SealedMessage m; (m = server.getReceived().poll(10, TimeUnit.SECONDS)) != null; ) {
            if ("request_receipt".equals(m.getHeader().getRequestName()) && sent.getHeader().getMsgId().equals(m.getHeader().getOthers().get("sourceMsgId"))) {
                return m;
            }
        }
        throw new AssertionError("no receipt for " + sent.getHeader().getRequestName());
    }
}
