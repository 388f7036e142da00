package com.calnelor.apollo.janus.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.stubs.janus.JanusCloudStub;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 网关转发：集成平台替身下发 sample/config.json（项目 demo 的接口 /hello 指向本地后端），MariaDB 保存请求记录
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "tcp.server.ip=")
class GatewayTest {

    static HttpServer backend;
    static HttpServer cloud;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Value("${xforce.tenant.security.jwt.secret}")
    String secret;

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) throws IOException {
        // 本地后端：回答它收到的路径
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", exchange -> {
            byte[] body = ("hello " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        Path dir = Files.createTempDirectory("janus-cloud");
        String config = new String(Files.readAllBytes(Paths.get("../stubs/janus-cloud/sample/config.json")), StandardCharsets.UTF_8)
                .replace("http://localhost:18081", "http://localhost:" + backend.getAddress().getPort());
        Files.write(dir.resolve("config.json"), config.getBytes(StandardCharsets.UTF_8));
        cloud = JanusCloudStub.start(0, dir);
        registry.add("janus.cloud.url", () -> "http://localhost:" + cloud.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        cloud.stop(0);
        backend.stop(0);
    }

    private Map<String, String> get(String path, HttpHeaders headers) {
        String body = rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        return JacksonUtil.getInstance().fromJson(body, Map.class);
    }

    private HttpHeaders token(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("access_token", token);
        return headers;
    }

    @Test
    void forwardsWithValidTokenAndRecordsAccess() throws InterruptedException {
        String serialNo = UUID.randomUUID().toString();
        HttpHeaders headers = token(JWT.create().withClaim("userid", "u1").withClaim("tenant_secret_id", "t1").sign(Algorithm.HMAC256(secret)));
        headers.set("serialNo", serialNo);
        String body = rest.exchange("/jcf-demo/hello?name=x", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        assertEquals("hello /hello?name=x", body);

        String sql = "select api_id, rep_code from t_access_record_" + DateUtils.format(new Date(), "yyyyMMdd") + " where serial_no = ?";
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(sql, serialNo);
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            Thread.sleep(100);
            rows = jdbcTemplate.queryForList(sql, serialNo);
        }
        assertEquals(1, rows.size());
        assertEquals("A1001", rows.get(0).get("api_id"));
        assertEquals(200, rows.get(0).get("rep_code"));
    }

    @Test
    void refusesBadToken() {
        Map<String, String> result = get("/jcf-demo/hello", token(JWT.create().withClaim("userid", "u1").sign(Algorithm.HMAC256("another secret"))));
        assertEquals("401", result.get("code"));
        assertEquals("token解析失败", result.get("message"));
    }

    @Test
    void refusesIpOutsideWhitelist() {
        HttpHeaders headers = token(JWT.create().withClaim("userid", "u1").sign(Algorithm.HMAC256(secret)));
        headers.set("X-Forwarded-For", "127.0.0.2");
        Map<String, String> result = get("/jcf-demo/hello", headers);
        assertEquals("401", result.get("code"));
        assertEquals("ip is illegaled! ", result.get("message"));
    }

    @Test
    void unknownPathIsNotFound() {
        Map<String, String> result = get("/jcf-demo/nothing", new HttpHeaders());
        assertEquals("404", result.get("code"));
    }
}
