package com.calnelor.apollo.utils;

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
 * HTTP 请求工具（JSON POST）
 */
public class HttpUtil {

	private static final HttpClient CLIENT = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(5)).build();

	/**
	 * POST json，返回响应体
	 */
	public static String doPostJson(String url, String json) throws IOException, InterruptedException {
		return post(url, json, null, null).body();
	}

	/**
	 * POST json，带请求头与 url 参数，返回状态码
	 */
	public static ResponseCus doPostJsonEntire(String url, String json, Map<String, String> headers, Map params)
			throws IOException, InterruptedException {
		return new ResponseCus(post(url, json, headers, params).statusCode());
	}

	private static HttpResponse<String> post(String url, String json, Map<String, String> headers, Map<?, ?> params)
			throws IOException, InterruptedException {
		if (params != null && !params.isEmpty()) {
			StringJoiner query = new StringJoiner("&");
			params.forEach((k, v) -> query.add(URLEncoder.encode(String.valueOf(k), StandardCharsets.UTF_8) + "="
					+ URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8)));
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(10))
				.header("Content-Type", "application/json;charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
		if (headers != null) {
			// 值为空的请求头不发送
			headers.forEach((k, v) -> {
				if (v != null) {
					builder.header(k, v);
				}
			});
		}
		return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	public static class ResponseCus {
		private final int status;

		public ResponseCus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}
}
