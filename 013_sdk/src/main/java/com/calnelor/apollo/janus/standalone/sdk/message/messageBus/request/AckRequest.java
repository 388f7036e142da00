package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.AbsMbRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.AckResponse;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.List;
import java.util.Map;

public class AckRequest extends AbsMbRequest<AckResponse> {

    /**
     * 回执，每个是 MessageAck 的 JSON
     */
    private final List<String> receipts;

    public AckRequest(List<String> receipts) {
        this.receipts = receipts;
    }

    @Override
    public String httpMethod() {
        return "post";
    }

    @Override
    public String getParamJson() {
        return JacksonUtil.getInstance().toJson(receipts);
    }

    @Override
    public Map<String, String> getParam() {
        return null;
    }

    @Override
    public String getRequestPath() {
        return "/global/mb/v1/messages/ack";
    }

    @Override
    public Class<AckResponse> getResponseClass() {
        return AckResponse.class;
    }
}
