/*
 * Sends JSON over HTTP POST to a single gateway address taken from the injected JanusUrl, passing
 * the requested operation as the "action" header rather than as the URL. The two public methods
 * send the same request. Each returns the response body as a string, or a JSON error object with
 * code 500 when anything throws. Each call builds a fresh default HttpClient and aborts the
 * request in finally.
 */
package com.calnelor.apollo.client.utils;

import com.calnelor.apollo.client.pojo.JanusUrl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OpenApiDeal {

    private static final Logger log = LoggerFactory.getLogger(OpenApiDeal.class);


    /**
     * Supplies the gateway send address and the Authentication header value, both read on every
     * call.
     */
    @Autowired
    private JanusUrl janusUrl;


    /**
     * 发送Post请求
     *
     * @param url     url地址
     * @param tenantId 租户id
     * @param params  请求参数
     * @param uiaSign uia的签名
     * @return
     */
    public String getSendPost(String url, String tenantId, String params, String uiaSign, String serialNo) {
        String resultInfo = "";
        log.info("调用OpenApi地址:{}，参数:{}", url, params);
        // The request always goes to the gateway address; url is only logged and sent as the
        // action header.
        HttpPost httpPost = new HttpPost(janusUrl.getSendUrl());
        try {
            // A null or empty params string sends no body at all.
            if (params != null && !params.isEmpty()) {
                httpPost.setEntity(new StringEntity(params, "utf-8"));
            }

            // Authentication and action are set on every request; the uiaSign, tenantId and
            // serialNo headers are added only when StringUtils.isNotEmpty holds for them.
            httpPost.setHeader("content-type", "application/json;charset=UTF-8");
            httpPost.setHeader("Authentication", janusUrl.getAuthentication());
            httpPost.setHeader("action", url);

            httpPost.setHeader("rpcType", "http");
            httpPost.setHeader("Accept-Encoding", "deflate");
            if (StringUtils.isNotEmpty(uiaSign)) {
                httpPost.setHeader("uiaSign", uiaSign);
            }
            if (StringUtils.isNotEmpty(tenantId)) {
                httpPost.setHeader("tenantId", tenantId);
            }
            if (StringUtils.isNotEmpty(serialNo)) {
                httpPost.setHeader("serialNo", serialNo);
            }
            HttpClient httpClient = HttpClients.createDefault();
            HttpResponse res = httpClient.execute(httpPost);
            HttpEntity entity = res.getEntity();
            // With no entity the method returns the initial empty string.
            if (entity != null) {
                InputStream instreams = entity.getContent();
                resultInfo = CommonTools.convertStreamToString(instreams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including connection or read failures, is turned into a JSON string
            // with code 500 and the exception message, so callers get text back instead of an
            // exception.
            Map map = new HashMap<>();
            map.put("code", 500);
            map.put("message", "调用远程接口接口报错:" + e.getMessage());
            resultInfo = CommonTools.writeMapToJson(map);
            return resultInfo;
        } finally {
            // 释放连接
            httpPost.abort();
        }
        return resultInfo;
    }

    /**
     * 发送Post请求
     *
     * @param url     url地址
     * @param tenantId 租户id
     * @param params  请求参数
     * @param uiaSign uia的签名
     * @return
     */
    public String getSendPostStr(String url, String tenantId, String params, String uiaSign, String serialNo) {
        // Same steps as getSendPost: gateway address, url as the action header, optional headers
        // only when non-empty, and a code-500 JSON string on any exception.
        String resultInfo = "";
        log.info("调用OpenApi地址:{}，参数:{}", url, params);
        HttpPost httpPost = new HttpPost(janusUrl.getSendUrl());
        try {
            if (params != null && !params.isEmpty()) {
                httpPost.setEntity(new StringEntity(params, "utf-8"));
            }

            httpPost.setHeader("content-type", "application/json;charset=UTF-8");
            httpPost.setHeader("Authentication", janusUrl.getAuthentication());
            httpPost.setHeader("action", url);

            httpPost.setHeader("rpcType", "http");
            httpPost.setHeader("Accept-Encoding", "deflate");
            if (StringUtils.isNotEmpty(uiaSign)) {
                httpPost.setHeader("uiaSign", uiaSign);
            }
            if (StringUtils.isNotEmpty(tenantId)) {
                httpPost.setHeader("tenantId", tenantId);
            }
            if (StringUtils.isNotEmpty(serialNo)) {
                httpPost.setHeader("serialNo", serialNo);
            }
            HttpClient httpClient = HttpClients.createDefault();
            HttpResponse res = httpClient.execute(httpPost);
            HttpEntity entity = res.getEntity();
            if (entity != null) {
                InputStream instreams = entity.getContent();
                resultInfo = CommonTools.convertStreamToString(instreams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map map = new HashMap<>();
            map.put("code", 500);
            map.put("message", "调用远程接口接口报错:" + e.getMessage());
            resultInfo = CommonTools.writeMapToJson(map);
            return resultInfo;
        } finally {
            // 释放连接
            httpPost.abort();
        }
        return resultInfo;
    }


}
