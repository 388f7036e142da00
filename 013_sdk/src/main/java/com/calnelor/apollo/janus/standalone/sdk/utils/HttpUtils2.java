package com.calnelor.apollo.janus.standalone.sdk.utils;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.utils.HttpUtils;

import java.util.Map;

/**
 * GET 请求，返回响应内容
 */
public class HttpUtils2 {

    public static String getRequest(String url, Map<String, String> headers, Map<String, String> params) {
        return HttpUtils.getRequest(url, headers, params).getRespStr();
    }
}
