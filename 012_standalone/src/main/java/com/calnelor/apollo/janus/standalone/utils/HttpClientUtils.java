/*
 * Forwards a recorded request to a configured gateway URL. Fixed gateway headers are built first.
 * Then the request's parameters, headers and path variables, each stored in the record as a JSON
 * object string, are merged into the header map and also into a flat map that becomes the query
 * parameters for GET. Transport headers are dropped, and client values cannot overwrite the
 * gateway's own headers. GET sends the flat map, and any other method posts the recorded body as
 * JSON.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
public class HttpClientUtils {
    private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);

    @Value("${janus.url}")
    private String baseUrl;

    @Value("${janus.authentication}")
    private String authentication;

    @Value("${gateway.app-name}")
    private String gatewayAppName;


    /**
     * Lower-case names of transport headers that are never copied into either map.
     */
    private final static Set<String> ignoreSet = new HashSet<>();

    /**
     * Lower-case names of gateway-controlled headers. putHeader refuses any client key that
     * matches one of these, ignoring case.
     */
    private final static Set<String> gatewayHeaderSet = new HashSet<>();

    static {
        ignoreSet.add("accept");
        ignoreSet.add("accept-encoding");
        ignoreSet.add("content-length");
        ignoreSet.add("connection");
        ignoreSet.add("content-type");
        ignoreSet.add("host");
        ignoreSet.add("user-agent");
        ignoreSet.add("accept-charset");
        ignoreSet.add("transfer-encoding");
        gatewayHeaderSet.add("authentication");
        gatewayHeaderSet.add("rpctype");
        gatewayHeaderSet.add("serialno");
        gatewayHeaderSet.add("httpmethod");
        gatewayHeaderSet.add("action");
    }

    public String redirectCloundApi(HttpMethod httpMethod, Map<String, String> recordMap) throws IOException {
        String body = "";
        try {
            Map map = new HashMap<>();
            String headerStr = recordMap.get("header");
            String variablesMap = recordMap.get("variablesMap");
            String parameterStr = recordMap.get("parameters");
            String json = recordMap.get("requestBody");
            String serialNo = recordMap.get("serialNo");
            String url = getGatewayUrl();
            String parentAction = recordMap.get("parentAction");
            Map<String, String> headers = getGatewayHeaders();
            // httpMethod, action and serialNo are set directly, bypassing putHeader. A non-blank
            // recorded serialNo replaces the timestamp set by getGatewayHeaders.
            headers.put("httpMethod", httpMethod.name());
            headers.put("action", parentAction);

            if (StringUtils.isNotBlank(serialNo)) {
                headers.put("serialNo", serialNo);
            }
            //构建参数到header中
            buildHeaders(map, parameterStr, headers);

            //添加header
            buildHeaders(map, headerStr, headers);
            //路径参数
            buildHeaders(map, variablesMap, headers);

            // After the three merges, a key present in several sources holds the value from the
            // last one: path variables win over headers, which win over parameters. Only header
            // names are logged, and Authentication is removed from them.
            Map<String, String> printHeaders = new HashMap<>(headers);
            printHeaders.remove("Authentication");
            log.debug("gateway header names: {}", printHeaders.keySet());
            // Only GET sends the flat map. Every other method posts requestBody as JSON and does
            // not use the map.
            if (httpMethod.name().equalsIgnoreCase(HttpMethod.GET.name())) {
                body = StandaloneHttpUtil.doGet(getGatewayUrl(), map, false, headers);
            } else {
                body = StandaloneHttpUtil.doPostJson(url, json, headers);
            }
            return body;
        } catch (Exception e) {
            throw e;
        } catch (Error e) {
            throw e;
        }
    }

    /**
     * Parses parameterStr as a JSON object and skips null values and ignored names. A one-element
     * list is used as is, a longer list is joined with commas (["a","b"] becomes "a,b"), an empty
     * list is dropped, and any other value is turned into text. The flat map receives every value
     * that is kept, including those under gateway header names that putHeader refuses.
     */
    private void buildHeaders(Map map, String parameterStr, Map<String, String> headers) {
        if (StringUtils.isNotBlank(parameterStr)) {
            Map parameterMap = JacksonUtil.getInstance().fromJson(parameterStr, Map.class);
            for (Object key : parameterMap.keySet()) {
                String keyName = (String) key;
                Object obj = parameterMap.get(key);
                if (ignoreSet.contains(keyName.toLowerCase()) || (obj == null)) {
                    continue;
                }
                if (obj instanceof List) {
                    List<String> value = (List<String>) obj;
                    if (value != null && value.size() > 0) {
                        if (value.size() == 1) {
                            putHeader(headers, keyName, value.get(0));
                            map.put(key, value.get(0));
                        } else {
                            putHeader(headers, keyName, String.join(",", value));
                            map.put(key, String.join(",", value));
                        }
                    }
                } else {
                    putHeader(headers, keyName, String.valueOf(obj));
                    map.put(key, String.valueOf(obj));
                }

            }
        }
    }

    private void putHeader(Map<String, String> headers, String key, String value) {
        if (!gatewayHeaderSet.contains(key.toLowerCase())) {
            headers.put(key, value);
        }
    }

    /**
     * Builds a new map on each call, so changes made for one request never reach another. serialNo
     * defaults to the current time in milliseconds.
     */
    Map<String, String> getGatewayHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authentication", authentication);
        headers.put("rpcType", "http");
        headers.put("serialNo", System.currentTimeMillis() + "");
        return headers;
    }

    String getGatewayUrl() {
        String url = this.baseUrl;
        return url;
    }
}
