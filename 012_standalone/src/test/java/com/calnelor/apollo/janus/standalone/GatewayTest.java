package com.calnelor.apollo.janus.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.calnelor.apollo.janus.standalone.checks.ThreeRouteChecker;
import com.calnelor.apollo.janus.standalone.entity.RouteInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.server.PathContainer;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

/**
 * HTTP 网关：/jcf-{项目编码}/{接口路径} 经检查项转发到项目的后端
 */
class GatewayTest extends StandaloneTestBase {

    @Value("${xforce.tenant.security.jwt.secret}")
    String secret;

    @Autowired
    ThreeRouteChecker routeChecker;

    private HttpHeaders token(String secret) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("access_token", JWT.create().withClaim("userid", "u1").withClaim("tenant_secret_id", "t1").sign(Algorithm.HMAC256(secret)));
        return headers;
    }

    @Test
    void forwardsWithValidTokenAndRecordsAccess() throws InterruptedException {
        String serialNo = UUID.randomUUID().toString();
        HttpHeaders headers = token(secret);
        headers.set("serialNo", serialNo);
        String body = rest.exchange("/jcf-demo/hello?name=x", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        assertEquals("hello /hello?name=x", body);

        List<Map<String, Object>> rows = awaitRows("select api_id, rep_code from t_access_record_{day} where serial_no = ?", 1, serialNo);
        assertEquals(1, rows.size());
        assertEquals("A1001", rows.get(0).get("api_id"));
        assertEquals(200, rows.get(0).get("rep_code"));
    }

    @Test
    void refusesBadToken() {
        Map<String, Object> result = exchange(HttpMethod.GET, "/jcf-demo/hello", token("another secret"), null);
        assertEquals("401", result.get("code"));
        assertEquals("token解析失败", result.get("message"));
    }

    @Test
    void refusesIpOutsideWhitelist() {
        HttpHeaders headers = token(secret);
        headers.set("X-Forwarded-For", "127.0.0.2");
        Map<String, Object> result = exchange(HttpMethod.GET, "/jcf-demo/hello", headers, null);
        assertEquals("401", result.get("code"));
        assertEquals("ip is illegaled! ", result.get("message"));
    }

    @Test
    void unknownPathIsNotFound() {
        Map<String, Object> result = exchange(HttpMethod.GET, "/jcf-demo/nothing", new HttpHeaders(), null);
        assertEquals("404", result.get("code"));
    }

    @Test
    void forwardUrlKeepsEqualPathVariables() {
        RouteInfo route = new RouteInfo();
        route.setProviderNo("P1001");
        route.setHost("http://backend");
        route.setExactMatch(true);
        route.setSourceUrl("/users/{uid}/orders/{oid}");
        route.setTargetUrl("/api/users/{uid}/orders/{oid}");
        assertTrue(route.validate());
        String path = "/users/7/orders/7";
        PathPattern pattern = PathPatternParser.defaultInstance.parse(route.getProcessedSourceUrl());
        String url = ReflectionTestUtils.invokeMethod(routeChecker, "getForwardUrl",
                new HashMap<String, String>(), path, PathContainer.parsePath(path), route, pattern);
        assertEquals("http://backend/api/users/7/orders/7", url);
    }
}
