package com.calnelor.apollo.janus.standalone.sdk.message.messageBus;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.AbsMbRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.HttpResp;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.MbResponse;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request.AckRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request.PubRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request.SubRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.AckResponse;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.PubResponse;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.SubResponse;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.utils.HttpUtils;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息总线客户端（message-bus.url），以 token 请求头标识本应用
 */
public class MBClient {
    private static final Logger log = LoggerFactory.getLogger(MBClient.class);

    private static final Map<String, MBClient> CLIENTS = new ConcurrentHashMap<>();

    private final String url;
    private final Map<String, String> headers = new HashMap<>();

    private MBClient(String url, String token) {
        this.url = StringUtils.removeEnd(url, "/");
        headers.put("token", token);
        headers.put("Content-Type", "application/json;charset=utf-8");
    }

    /**
     * url 为空时返回 null
     */
    public static MBClient getInstance(String url, String token) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        return CLIENTS.computeIfAbsent(url + "@@" + token, k -> new MBClient(url, token));
    }

    public PubResponse pub(PubRequest request) {
        return execute(request);
    }

    public AckResponse ack(AckRequest request) {
        return execute(request);
    }

    public SubResponse sub() {
        return execute(new SubRequest());
    }

    private <T extends MbResponse> T execute(AbsMbRequest<T> request) {
        String requestUrl = url + request.getRequestPath();
        HttpResp resp;
        if ("get".equalsIgnoreCase(request.httpMethod())) {
            resp = HttpUtils.getRequest(requestUrl, headers, request.getParam());
        } else if ("put".equalsIgnoreCase(request.httpMethod())) {
            resp = HttpUtils.putRequest(requestUrl, headers, request.getParamJson());
        } else {
            resp = HttpUtils.postRequest(requestUrl, headers, request.getParamJson());
        }
        T response = null;
        if (resp.getRespStr() != null && JacksonUtil.getInstance().isJson(resp.getRespStr())) {
            response = JacksonUtil.getInstance().fromJson(resp.getRespStr(), request.getResponseClass());
        }
        if (response == null || response.getSuccess() == null) {
            log.warn("message-bus {} -> {} {}", requestUrl, resp.getHttpStatus(), resp.getRespStr());
            try {
                response = request.getResponseClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            response.setSuccess(false);
            response.setError("消息总线响应异常[" + resp.getHttpStatus() + "]" + resp.getRespStr());
        }
        return response;
    }
}
