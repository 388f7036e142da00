/*
 * Splits a URL's query string into a key-to-value map without URL decoding. Empty input, or a URL
 * without a query, gives an empty map.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.google.common.collect.Maps;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * url 工具
 *
 */
public abstract class URLUtils {

    /**
     * url 中参数提取
     * @param urlStr
     * @return
     * @throws MalformedURLException
     */
    public static Map<String, String> params(String urlStr) throws MalformedURLException {
        if (StringUtils.isEmpty(urlStr)) {
            return Maps.newHashMap();
        }
        // Throws MalformedURLException for text without a known protocol, such as a bare path.
        URL url = new URL(urlStr);
        if (StringUtils.isEmpty(url.getQuery())) {
            return Maps.newHashMap();
        }
        String[] params = url.getQuery().split("[&]");
        if (ArrayUtils.isEmpty(params)) {
            return Maps.newHashMap();
        }
        Map<String, String> paramMap = Maps.newHashMap();
        for (String param : params) {
            // Only the piece after the first '=' is kept, and repeated keys keep the last value:
            // "a=1&b&c=x=y" gives a:"1", b:"", c:"x".
            String[] kv = param.split("[=]");
            paramMap.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return paramMap;
    }

}
