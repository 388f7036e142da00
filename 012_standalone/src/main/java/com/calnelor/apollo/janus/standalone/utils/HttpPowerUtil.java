package com.calnelor.apollo.janus.standalone.utils;

import com.calnelor.apollo.janus.standalone.entity.ApiHttpResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpMethod;

/**
 * Apache HttpClient 请求，返回状态码、应答头和应答体
 */
public class HttpPowerUtil {

    private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
            .setConnectTimeout(10000).setConnectionRequestTimeout(10000).setSocketTimeout(60000).build();

    private static final CloseableHttpClient CLIENT = HttpClients.custom()
            .setDefaultRequestConfig(REQUEST_CONFIG).setMaxConnTotal(200).setMaxConnPerRoute(50).build();

    /**
     * @param rawQuery true 时 params 的值已编码，原样拼到 url 上
     */
    public static ApiHttpResponse doGet(String url, Map<String, String> params, boolean rawQuery, Map<String, String> headers) throws IOException {
        if (rawQuery) {
            StringBuilder sb = new StringBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
            return execute(new HttpGet(sb.toString()), headers);
        }
        return execute(new HttpGet(uri(url, params)), headers);
    }

    public static ApiHttpResponse doPostJson(String url, String body, Map<String, String> headers, Map<String, String> params) throws IOException {
        return doPutPatch(url, HttpMethod.POST, body, headers, params);
    }

    public static ApiHttpResponse doDelete(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        return execute(new HttpDelete(uri(url, params)), headers);
    }

    public static ApiHttpResponse doPutPatch(String url, HttpMethod method, String body, Map<String, String> headers, Map<String, String> params) throws IOException {
        HttpEntityEnclosingRequestBase request = method == HttpMethod.POST ? new HttpPost(uri(url, params))
                : method == HttpMethod.PATCH ? new HttpPatch(uri(url, params)) : new HttpPut(uri(url, params));
        request.setEntity(new StringEntity(body == null ? "" : body, ContentType.APPLICATION_JSON));
        return execute(request, headers);
    }

    private static URI uri(String url, Map<String, String> params) throws IOException {
        try {
            URIBuilder builder = new URIBuilder(url);
            if (params != null) {
                params.forEach(builder::addParameter);
            }
            return builder.build();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static ApiHttpResponse execute(HttpRequestBase request, Map<String, String> headers) throws IOException {
        if (headers != null) {
            // 长度由请求体决定
            headers.forEach((name, value) -> {
                if (!"content-length".equalsIgnoreCase(name) && value != null) {
                    request.setHeader(name, value);
                }
            });
        }
        try (CloseableHttpResponse response = CLIENT.execute(request)) {
            ApiHttpResponse result = new ApiHttpResponse();
            result.setStatus(response.getStatusLine().getStatusCode());
            List<Map<String, String>> header = new ArrayList<>();
            for (Header h : response.getAllHeaders()) {
                Map<String, String> map = new HashMap<>();
                map.put("name", h.getName());
                map.put("value", h.getValue());
                header.add(map);
            }
            result.setHeader(header);
            result.setBody(response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            return result;
        }
    }
}
