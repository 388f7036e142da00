/*
 * Flattens an incoming servlet request into a string map for recording, and rebuilds Spring
 * HttpHeaders from such a map. httpRequestConvertToRecordMap fills the map with a generated trace
 * id, the request time, method, URI, two control headers, source IP and query string. It also adds
 * JSON texts of the headers, parameters and cookies with their lengths, the body and an access
 * token. getHttpHeadersFromMap reads back the "header" and "cookies" entries written there,
 * splitting on the commas used to join repeated values. The body is read through
 * getRequestJsonString, which reads the request input stream to its end.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.util.StreamUtils;
import org.springframework.web.util.WebUtils;

public class RequestUtils {
    private static final Logger log= LoggerFactory.getLogger(RequestUtils.class);

    private RequestUtils() {
    }

    /**
     * 把HttpServletRequest转发到Map集合中保存
     * @param request
     * @param recordMap
     * @return  true成功,false失败
     */
    public static boolean httpRequestConvertToRecordMap(HttpServletRequest request, Map<String, String> recordMap){
        // Any Exception or Error is logged and turns into a false return. Entries put before the
        // failure stay in recordMap, so a false result can come with a partly filled map.
        try {
            // traceId
            String traceId = SnowflakeIdWorker.getId();
            recordMap.put("traceId", traceId);
            // 请求时间
            String requestTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            recordMap.put("requestTime", requestTime);
            // 请求方式
            String method = request.getMethod();
            recordMap.put("method", method);
            // 请求路路径
            String uri = request.getRequestURI();
            recordMap.put("uri", uri);
            // 只是要校验请求路径的标志
            String onlyCheckUrl = request.getHeader("onlyCheckUrl");
            // A missing header gives null here, and null is stored as-is, so recordMap must accept
            // null values. The same holds for queryString and accessToken.
            recordMap.put("onlyCheckUrl", onlyCheckUrl);
            // 流水号
            String serialNo = request.getHeader("serialNo");
            recordMap.put("serialNo", serialNo);
            // 来源IP
            String sourceIp = IPUtils.getIpAddr(request);
            recordMap.put("sourceIp", sourceIp);
            // 查询字符串
            String queryString = request.getQueryString();
            recordMap.put("queryString", queryString);
            // 头信息
            List<String> headerNames = Collections.list(request.getHeaderNames());
            // Repeated headers are joined with commas, e.g. Accept sent as a and as b becomes
            // "a,b". getHttpHeadersFromMap splits on that comma, so a single value that itself
            // holds a comma comes back as several values.
            Map<String, String> headerMap = new HashMap<>();
            for (String headerName : headerNames) {
                List<String> headerValues = Collections.list(request.getHeaders(headerName));
                headerMap.put(headerName, String.join(",", headerValues));
            }
            String headerStr = JacksonUtil.getInstance().toJson(headerMap);

            recordMap.put("header", headerStr);
            // The size recorded is the length of the JSON text, not the header count: {"a":"b"}
            // gives "9". With no headers it is "0", not the length of "{}".
            if (headerMap != null && headerMap.size() > 0) {
                recordMap.put("requestHeaderSize", String.valueOf(headerStr == null ? 0 : headerStr.length()));
            } else {
                recordMap.put("requestHeaderSize", "0");
            }
            // 参数信息
            Map<String, String[]> parameterMap = request.getParameterMap();
            Map<String, String> paramMap = new HashMap<>();
            if (parameterMap != null && parameterMap.size() > 0) {
                for (String key : parameterMap.keySet()) {
                    // Multi-valued parameters are joined the same way: ?id=1&id=2 becomes "1,2".
                    paramMap.put(key, String.join(",", parameterMap.get(key)));
                }
            }
            String parameterStr = JacksonUtil.getInstance().toJson(paramMap);
            recordMap.put("parameters", parameterStr);
            if (paramMap != null && paramMap.size() > 0) {
                recordMap.put("requestParameterSize", String.valueOf(parameterStr == null ? 0 : parameterStr.length()));
            } else {
                recordMap.put("requestParameterSize", "0");
            }

            // Cookies信息
            Cookie[] cookies = request.getCookies();
            List<String> cookieList = new ArrayList<>();
            // Cookies become name=value strings in a JSON array. With no cookies the entry is
            // still the JSON of an empty list, and its size is "0".
            if (cookies != null && cookies.length > 0) {
                for (Cookie cookie : cookies) {
                    cookieList.add(cookie.getName() + "=" + cookie.getValue());
                }
                String cookieStr = JacksonUtil.getInstance().toJson(cookieList);
                recordMap.put("cookies", cookieStr);
                recordMap.put("requestCookieSize", String.valueOf(cookieStr == null ? 0 : cookieStr.length()));
            } else {
                recordMap.put("requestCookieSize", "0");
                recordMap.put("cookies", JacksonUtil.getInstance().toJson(cookieList));
            }
            // 上传的JSON 参数字符串
            String requestBody = RequestUtils.getRequestJsonString(request);
            // getRequestJsonString gives "" when reading fails, so the stored size is then 0.
            recordMap.put("requestBody", requestBody);
            recordMap.put("requestBodySize", String.valueOf(requestBody == null? 0 : requestBody.length()));


            // Three token names are tried in the order written, moving to the next only while the
            // result is still blank. If no source has any of them, accessToken is stored as null
            // or blank.
            String tokenKey = "access_token";
            String accessToken = getTokenVlaue(request, tokenKey);
            if(StringUtils.isBlank(accessToken)){
                // 再测试一个定义的token key
                tokenKey = "xforce-saas-token";
                accessToken = getTokenVlaue(request, tokenKey);
            }
            if(StringUtils.isBlank(accessToken)){
                // 再测试一个定义的token key
                tokenKey = "x-app-token";
                accessToken = getTokenVlaue(request, tokenKey);
            }
            // 保存access_token到Map
            recordMap.put("accessToken", accessToken);
            return true;
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));

        } catch (Error e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
        return false;
    }

    /**
     * 获取token的值，包括用户token and app_token
     * @param request
     * @param tokenKey
     * @return
     */
    private static String getTokenVlaue(HttpServletRequest request, String tokenKey ){
        // The header wins over the cookie, and the cookie over the query or form parameter. A
        // blank header or cookie value falls through to the next source, while the parameter value
        // is returned even if null or blank.
        String token = request.getHeader(tokenKey);
        if(StringUtils.isNotBlank(token)){
            return token;
        }
        Cookie tokenCookie = WebUtils.getCookie(request, tokenKey);
        if (tokenCookie != null) {
            token  = tokenCookie.getValue();
        }
        if(StringUtils.isNotBlank(token)){
            return token;
        }
        // 查询参数上有没有这个字符串
        // app_token=token
        return request.getParameter(tokenKey);
    }

    /**
     * Copies everything left in the request input stream into memory, with no size cap.
     */
    private static byte[] parseRequestBody(HttpServletRequest request) throws IOException {
        InputStream inputStream = request.getInputStream();
        return StreamUtils.copyToByteArray(inputStream);
    }

    public static String getRequestJsonString(HttpServletRequest request){
        try {
            byte[] body = parseRequestBody(request);
            // Decoded with the platform default charset, whatever encoding the request declares.
            String requestBody = new String(body);

            return requestBody;
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
            return "";
        }
    }

    public static HttpHeaders getHttpHeadersFromMap(Map<String, String> recordMap) {
        HttpHeaders headers = new HttpHeaders();
        //写header
        String headerStr = recordMap.get("header");
        // Each comma-separated piece becomes its own header value and blank pieces are dropped.
        // Pieces are not trimmed, so "a, b" gives "a" and " b".
        if(StringUtils.isNotBlank(headerStr)) {
            Map<String, String> headerMap = JacksonUtil.getInstance().fromJson(headerStr, Map.class);
            if (!headerMap.isEmpty()) {
                Iterator<Map.Entry<String, String>> it = headerMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String headerName = entry.getKey();
                    String headerValueStr = entry.getValue();
                    if(StringUtils.isNotBlank(headerValueStr)) {
                        String[] headerValues = headerValueStr.split(",");
                        if(headerValues != null && headerValues.length > 0){
                            for(String headerValue : headerValues){
                                if(StringUtils.isNotBlank(headerValue)){
                                    headers.add(headerName, headerValue);
                                }
                            }
                        }
                    }
                }
            }
        }
        //写Cookie
        String cookieStr = recordMap.get("cookies");
        // Cookie strings go in under the header name "cookies" as one list, one value per
        // name=value entry, replacing any values already under that name.
        if(StringUtils.isNotBlank(cookieStr)) {
            List<String> cookieList = JacksonUtil.getInstance().fromJsonToList(cookieStr, String.class);
            if(CollectionUtils.isNotEmpty(cookieList)){
                headers.put("cookies", cookieList);
            }
        }
        return headers;
    }


}
