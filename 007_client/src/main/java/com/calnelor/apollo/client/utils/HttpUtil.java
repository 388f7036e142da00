package com.calnelor.apollo.client.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.StringJoiner;

/**
 * HTTP 请求工具（回调、网关、SOAP）
 */
public class HttpUtil {
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private static final String JSON = "application/json;charset=utf-8";

    public static String doPost(String url, String body) throws IOException {
        return send(post(url, body, JSON));
    }

    public static String doJsonPost(String url, String json) throws IOException {
        return send(post(url, json, JSON));
    }

    /**
     * @param json true: 按 JSON 提交，false: 按文本提交
     */
    public String postWithHeader(String url, String body, Map<String, String> headers, boolean json) throws IOException {
        HttpRequest.Builder builder = post(url, body, json ? JSON : "text/plain;charset=utf-8");
        headers.forEach(builder::header);
        return send(builder);
    }

    public String doGet(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        if (params != null && !params.isEmpty()) {
            StringJoiner query = new StringJoiner("&");
            params.forEach((k, v) -> query.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8)));
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET();
        headers.forEach(builder::header);
        return send(builder);
    }

    public String postSoap(String url, String soapAction, String body) throws IOException {
        HttpRequest.Builder builder = post(url, body, "text/xml;charset=utf-8");
        if (soapAction != null) {
            builder.header("SOAPAction", soapAction);
        }
        return send(builder);
    }

    private static HttpRequest.Builder post(String url, String body, String contentType) {
        return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
    }

    private static String send(HttpRequest.Builder builder) throws IOException {
        try {
            return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
