package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.RequestMessage;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.AbsMbRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.PubResponse;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

public class PubRequest extends AbsMbRequest<PubResponse> {

    private final String pubCode;
    private final RequestMessage message;

    public PubRequest(String pubCode, RequestMessage message) {
        this.pubCode = pubCode;
        this.message = message;
    }

    @Override
    public String httpMethod() {
        return "post";
    }

    @Override
    public String getParamJson() {
        Map<String, Object> body = new HashMap<>();
        body.put("pubCode", pubCode);
        body.put("message", message);
        return JacksonUtil.getInstance().toJson(body);
    }

    @Override
    public Map<String, String> getParam() {
        return null;
    }

    @Override
    public String getRequestPath() {
        return "/global/mb/v1/messages/pub";
    }

    @Override
    public Class<PubResponse> getResponseClass() {
        return PubResponse.class;
    }
}
