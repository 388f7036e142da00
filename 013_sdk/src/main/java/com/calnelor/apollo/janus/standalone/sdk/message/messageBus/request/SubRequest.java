/*
 * Describes the subscription call to the base request type: an HTTP GET to a fixed path with no
 * query parameters and no JSON body, whose reply is parsed as SubResponse.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.AbsMbRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.SubResponse;

import java.util.Map;

public class SubRequest extends AbsMbRequest<SubResponse> {
    @Override
    public String httpMethod() {
        return "get";
    }

    @Override
    public String getParamJson() {
        return null;
    }

    @Override
    public Map<String, String> getParam() {
        return null;
    }

    @Override
    public String getRequestPath() {
        return "/global/mb/v1/messages/sub";
    }

    @Override
    public Class<SubResponse> getResponseClass() {
        return SubResponse.class;
    }

}
