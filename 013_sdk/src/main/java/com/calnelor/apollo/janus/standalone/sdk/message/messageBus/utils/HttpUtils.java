/*
 * Sends GET, POST and PUT requests through one shared, lazily built pooled HTTP client and turns
 * each exchange into an HttpResp holding the status code and body text. Each public request method
 * first obtains the client from buildHttpClient, builds the request with headers from the caller's
 * map, then hands it to call. call executes the request, reads the body, and turns IO failures
 * into a synthetic 408 result instead of throwing. The static defaultEncoding is shared by body
 * encoding, query escaping and response decoding. The client retries a failed exchange at most
 * once, and only for requests without a body.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.utils;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.HttpResp;
import com.calnelor.apollo.utils.ErrorUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {
    private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);
    /**
     * Public and mutable, so changing it affects every later request; the connection charset only
     * picks it up if it is set before the client is first built.
     */
    public static String defaultEncoding = "utf-8";
    /**
     * Built once by buildHttpClient and reused by all callers; the local variables in the request
     * methods shadow this name but receive the same instance.
     */
    static CloseableHttpClient httpClient = null;

    /**
     * A null json sends a POST with no body; headers are added in the map's iteration order.
     */
    public static HttpResp postRequest(String url, Map<String, String> headers, String json) {
        CloseableHttpClient httpClient = buildHttpClient();
        HttpPost httpPost = new HttpPost(url);
        buildHeaders(httpPost, headers);
        if (json != null) {
            httpPost.setEntity(new StringEntity(json, Charset.forName(defaultEncoding)));
        }
        return call(httpClient, httpPost);
    }

    public static HttpResp putRequest(String url, Map<String, String> headers, String json) {
        CloseableHttpClient httpClient = buildHttpClient();
        HttpPut httpPut = new HttpPut(url);
        buildHeaders(httpPut, headers);
        if (json != null) {
            httpPut.setEntity(new StringEntity(json, Charset.forName(defaultEncoding)));
        }
        return call(httpClient, httpPut);
    }

    /**
     * Builds the query string from params in the map's iteration order; a null or empty map leaves
     * url unchanged.
     */
    public static HttpResp getRequest(String url, Map<String, String> headers, Map<String, String> params) {
        CloseableHttpClient httpClient = buildHttpClient();
        String apiUrl = url;
        if (null != params && params.size() > 0) {
            StringBuffer param = new StringBuffer();
            int i = 0;
            for (String key : params.keySet()) {
                if (i == 0)
                    param.append("?");
                else
                    param.append("&");
                // Both name and value are URL-encoded, and String.valueOf turns a null value into
                // the text "null"; for example {q: "a b"} gives "?q=a+b".
                param.append(encodeParam(key)).append("=").append(encodeParam(String.valueOf(params.get(key))));
                i++;
            }
            apiUrl += param;
        }
        HttpGet httpGet = new HttpGet(apiUrl);
        buildHeaders(httpGet, headers);

        return call(httpClient, httpGet);
    }

    /**
     * Does not throw for IO failures: a failed send or body read yields status 408 with a message
     * containing the stack text, while an HTTP error status from the server is returned as
     * received.
     */
    private static HttpResp call(CloseableHttpClient httpClient, HttpRequestBase requestBase) {
        HttpResp httpResp = new HttpResp();
        CloseableHttpResponse response = null;
        try {
            response = httpClient.execute(requestBase);
            // The status is recorded before the body is read, so a later body-read failure
            // overwrites it with 408.
            httpResp.setHttpStatus(response.getStatusLine().getStatusCode());
        } catch (IOException e) {
            log.error("message-bus-request-error[{}]", ErrorUtil.getStackMsg(e));
            try {
                // execute threw before response was assigned, so there is no server reply and the
                // result is a synthetic 408 carrying the network error.
                if (response == null) {
                    httpResp.setHttpStatus(HttpStatus.SC_REQUEST_TIMEOUT);
                    httpResp.setRespStr(String.format("消息总线请求网络异常，异常信息[%s]", ErrorUtil.getStackMsg(e)));
                    return httpResp;
                }
                response.close();
            } catch (IOException e1) {
                log.error("message-bus-close-error[{}]", ErrorUtil.getStackMsg(e1));
                httpResp.setHttpStatus(HttpStatus.SC_REQUEST_TIMEOUT);
                httpResp.setRespStr(String.format("消息总线response close异常，异常信息[%s]", ErrorUtil.getStackMsg(e)));
                return httpResp;
            }
        }
        // A response without an entity leaves respStr null while keeping the real status.
        HttpEntity entity = response.getEntity();
        if (null != entity) {
            try {
                // Reading the entity to its end lets the pooled connection be released for reuse.
                String result = EntityUtils.toString(entity, defaultEncoding);
                httpResp.setRespStr(result);
            } catch (IOException e) {
                log.error("message-bus-getEntity-error[{}]", ErrorUtil.getStackMsg(e));
                httpResp.setHttpStatus(HttpStatus.SC_REQUEST_TIMEOUT);
                httpResp.setRespStr(String.format("消息总线获取请求体异常，异常信息[%s]", ErrorUtil.getStackMsg(e)));
                return httpResp;
            }
        }
        return httpResp;
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, defaultEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * addHeader appends, so each entry is added next to any header of the same name already on the
     * request rather than replacing it; a null or empty map adds nothing.
     */
    private static void buildHeaders(HttpRequestBase requestBase, Map<String, String> headers) {
        if (null != headers && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                requestBase.addHeader(new BasicHeader(key, value));
            }
        }
    }

    /**
     * Lazily creates the shared client on first use, with plain sockets for http, TLS for https, a
     * connection pool and the retry handler; later calls return the cached instance.
     */
    public static CloseableHttpClient buildHttpClient() {
        if (httpClient == null) {
            try {
                RegistryBuilder<ConnectionSocketFactory> builder = RegistryBuilder.create();
                builder.register("http", new PlainConnectionSocketFactory());

                // a null trust store selects the JVM's default trusted certificates
                SSLContext context = SSLContexts.custom().useTLS()
                        .loadTrustMaterial((KeyStore) null)
                        .build();
                builder.register("https", new SSLConnectionSocketFactory(context));
                Registry<ConnectionSocketFactory> registry = builder.build();
                PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry);

                ConnectionConfig connConfig = ConnectionConfig.custom()
                        .setCharset(Charset.forName(defaultEncoding))
                        .build();
                // A read that stalls for 5000 ms raises a socket timeout, which is an
                // InterruptedIOException, so the retry handler does not retry it.
                SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(5000).build();
                manager.setDefaultConnectionConfig(connConfig);
                manager.setDefaultSocketConfig(socketConfig);
                // Caps the pool at 100 open connections across all hosts.
                manager.setMaxTotal(100);
                httpClient = HttpClientBuilder.create().setConnectionManager(manager).setRetryHandler(retryHandler()).build();
            } catch (KeyStoreException e) {
                // On any of these the exception is only printed, httpClient stays null, null is
                // returned, and the next call attempts the build again.
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return httpClient;
    }

    /**
     * Decides after each failed execution whether to send the request again; retryCount counts
     * executions so far and starts at 1.
     */
    private static HttpRequestRetryHandler retryHandler() {
        return (executionException, retryCount, httpContext) -> {
            log.info("try request: [{}]", retryCount);
            // With the limit at 2, the first failure (count 1) may retry and the second stops, so
            // a request is sent at most twice.
            if (retryCount >= 2) {
                return false;
            }
            if (executionException instanceof InterruptedIOException) {
                // Timeout
                return false;
            }
            if (executionException instanceof UnknownHostException) {
                // Unknown host
                return false;
            }
            if (executionException instanceof SSLException) {
                // SSL handshake exception
                return false;
            }
            HttpClientContext clientContext = HttpClientContext.adapt(httpContext);
            HttpRequest request = clientContext.getRequest();
            // HttpPost and HttpPut carry an entity and so are never retried here; HttpGet passes
            // this test.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                // Retry if the request is considered idempotent
                try {
                    // Waits one second before the retry, blocking the calling thread.
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return true;
            }
            return false;
        };
    }
}
