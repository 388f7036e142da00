package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core;

import java.util.Map;

/**
 * 消息总线请求
 *
 * @param <T> 响应类型
 */
public abstract class AbsMbRequest<T extends MbResponse> {

    /**
     * get / post / put
     */
    public abstract String httpMethod();

    public abstract String getParamJson();

    public abstract Map<String, String> getParam();

    public abstract String getRequestPath();

    public abstract Class<T> getResponseClass();
}
