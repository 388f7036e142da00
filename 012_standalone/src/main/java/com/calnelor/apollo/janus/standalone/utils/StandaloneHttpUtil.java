package com.calnelor.apollo.janus.standalone.utils;

import java.io.IOException;
import java.util.Map;

/**
 * 转发到集成平台的 http 请求，返回应答体
 */
public class StandaloneHttpUtil {

    public static String doGet(String url, Map<String, String> params, boolean rawQuery, Map<String, String> headers) throws IOException {
        return HttpPowerUtil.doGet(url, params, rawQuery, headers).getBody();
    }

    public static String doPostJson(String url, String json, Map<String, String> headers) throws IOException {
        return HttpPowerUtil.doPostJson(url, json, headers, null).getBody();
    }
}
