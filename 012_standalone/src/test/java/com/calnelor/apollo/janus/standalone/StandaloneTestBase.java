package com.calnelor.apollo.janus.standalone;

import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.stub.janus.JanusCloudStub;
import com.calnelor.stub.message.MessageServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 网关和它的替身：集成平台替身下发 sample/config.json（项目 demo 的接口 /hello 指向本地后端），消息服务替身，
 * MariaDB、RabbitMQ 为本机服务。所有测试类共用一个 Spring 上下文（网关的缓存和任务是静态的）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class StandaloneTestBase {

    static MessageServer messageServer;
    static HttpServer cloud;
    static Path cloudDir;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @DynamicPropertySource
    static synchronized void servers(DynamicPropertyRegistry registry) throws Exception {
        if (messageServer == null) {
            // 本地后端：回答它收到的路径
            HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            backend.createContext("/", exchange -> {
                byte[] body = ("hello " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            backend.start();
            Path dir = cloudDir = Files.createTempDirectory("janus-cloud");
            String config = new String(Files.readAllBytes(Paths.get("../stubs/janus-cloud/sample/config.json")), StandardCharsets.UTF_8)
                    .replace("http://localhost:18081", "http://localhost:" + backend.getAddress().getPort());
            Files.write(dir.resolve("config.json"), config.getBytes(StandardCharsets.UTF_8));
            cloud = JanusCloudStub.start(0, dir);
            Properties settings = MessageServer.settings();
            settings.setProperty("message.server.port", "0");
            messageServer = new MessageServer(settings).start();
        }
        registry.add("janus.cloud.url", () -> "http://localhost:" + cloud.getAddress().getPort());
        registry.add("tcp.server.port", () -> messageServer.getPort());
    }

    Map<String, Object> exchange(HttpMethod method, String path, HttpHeaders headers, String body) {
        String response = rest.exchange(path, method, new HttpEntity<>(body, headers), String.class).getBody();
        return JacksonUtil.getInstance().fromJson(response, Map.class);
    }

    /**
     * 等待后台任务把记录写入当天的表
     */
    List<Map<String, Object>> awaitRows(String sql, int count, Object... args) throws InterruptedException {
        sql = sql.replace("{day}", DateUtils.format(new Date(), "yyyyMMdd"));
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(sql, args);
        for (int i = 0; i < 100 && rows.size() < count; i++) {
            Thread.sleep(100);
            rows = jdbcTemplate.queryForList(sql, args);
        }
        return rows;
    }

    /**
     * 等待集成平台替身收到（received/{name}.jsonl 中）满足条件的一行
     */
    Map<String, Object> awaitCloud(String name, Predicate<Map<String, Object>> predicate) throws Exception {
        Path file = cloudDir.resolve("received").resolve(name + ".jsonl");
        for (int i = 0; i < 100; i++) {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    Map<String, Object> received = JacksonUtil.getInstance().fromJson(line, Map.class);
                    if (received != null && predicate.test(received)) {
                        return received;
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
