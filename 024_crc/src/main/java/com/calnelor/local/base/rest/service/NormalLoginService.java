package com.calnelor.local.base.rest.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.calnelor.local.base.rest.config.OpenApiProperties;
import com.calnelor.local.base.util.XResult;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 平台 OpenAPI 客户端: 按来源(originCode)的账号登录取 token(缓存, 401 时重新登录一次),
 * 请求头 xforce-saas-token 带上 token. 平台返回的 {code, message, result} 原样转成 XResult;
 * HTTP 错误抛 RestClientResponseException.
 */
@Service
public class NormalLoginService {

    private static final Logger log = LoggerFactory.getLogger(NormalLoginService.class);

    public static final String TOKEN = "xforce-saas-token";
    private static final PropertyFilter NO_SECRET = (object, name, value) -> !"password".equals(name) && !TOKEN.equals(name);

    private final OpenApiProperties properties;

    private final RestTemplate restTemplate;

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public NormalLoginService(OpenApiProperties properties, RestTemplateBuilder restTemplateBuilder) {
        this.properties = properties;
        this.restTemplate = restTemplateBuilder.build();
    }

    public XResult sendRequest(String uri, Object req) {
        return sendRequest(OpenApiProperties.DEFAULT, uri, req);
    }

    public XResult sendRequest(String originCode, String uri, Object req) {
        return exchange(originCode, HttpMethod.POST,
                UriComponentsBuilder.fromUriString(uri).build().encode().toUriString(), JSON.toJSONString(req));
    }

    public XResult getRequest(String originCode, String uri, Map<String, String> params) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(uri);
        Map<String, String> values = new HashMap<>();
        if (params != null) {
            params.forEach((k, v) -> {
                String name = "p" + values.size();
                values.put(name, v);
                builder.queryParam(k, v == null ? null : "{" + name + "}");
            });
        }
        return exchange(originCode, HttpMethod.GET, builder.encode().buildAndExpand(values).toUriString(), null);
    }

    private XResult exchange(String originCode, HttpMethod method, String uri, String body) {
        String key = properties.getNormal().containsKey(originCode) ? originCode : OpenApiProperties.DEFAULT;
        OpenApiProperties.Normal account = properties.getNormal().get(key);
        log.info("OpenAPI {} {}, originCode:{}, request:{}", method, uri, originCode, JSON.toJSONString(JSON.parse(body), NO_SECRET));
        String response;
        try {
            response = send(method, account.getBaseUrl() + uri, body, token(key, account));
        } catch (HttpClientErrorException.Unauthorized e) {
            tokens.remove(key);
            response = send(method, account.getBaseUrl() + uri, body, token(key, account));
        }
        log.info("OpenAPI {} response:{}", uri, JSON.toJSONString(JSON.parse(response), NO_SECRET));
        JSONObject json = JSON.parseObject(response);
        return json == null ? XResult.fail("平台无响应内容") : XResult.of(json);
    }

    private String token(String key, OpenApiProperties.Normal account) {
        return tokens.computeIfAbsent(key, k -> {
            JSONObject login = new JSONObject()
                    .fluentPut("username", account.getUsername())
                    .fluentPut("password", account.getPassword());
            XResult result = XResult.of(JSON.parseObject(
                    send(HttpMethod.POST, account.getBaseUrl() + account.getUrl(), login.toJSONString(), null)));
            if (!result.isOk() || result.getJSONData() == null) {
                throw new IllegalStateException("OpenAPI login failure(" + k + "): " + result.getMsg());
            }
            return result.getJSONData().getString(TOKEN);
        });
    }

    private String send(HttpMethod method, String url, String body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set(TOKEN, token);
        }
        return restTemplate.exchange(URI.create(url), method, new HttpEntity<>(body, headers), String.class).getBody();
    }
}
