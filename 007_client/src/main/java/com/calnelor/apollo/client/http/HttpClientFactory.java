/*
 * Sends requests to a single gateway host over HTTP and adds routing and authentication headers to
 * each one. One shared instance is created lazily, either from explicit host and credential
 * arguments or from ClientConfig properties, and the first creation that succeeds fixes those
 * values for every later caller. Both post and get pass the caller's header map through pack
 * before handing it to HttpUtil. pack moves any values that contain Chinese text into one encoded
 * extInfo header, then adds the action, credential and rpc type headers. post can also gzip or zip
 * the body.
 */
package com.calnelor.apollo.client.http;

import com.calnelor.apollo.client.utils.ChineseUtil;
import com.calnelor.apollo.client.utils.HttpUtil;
import com.calnelor.apollo.client.utils.ZipUtil;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientFactory {
    private final static Logger log = LoggerFactory.getLogger(HttpClientFactory.class);
    public static final String Authentication = "Authentication";
    public static final String ACTION = "action";
    public static final String rpcType = "rpcType";
    //http的请求方式 方式有 post,get,put,delete
    public static final String httpMethod = "httpMethod";
    //http请求接口时的可扩展的头信息存在此内 Map<String,String> 部分头信息不允许存在中文
    public static final String extInfo = "extInfo";
    /**
     * Only the constructor sets these two fields, so they keep the values given to the first
     * successful factory call.
     */
    private String gatewayHost = "";
    private String authentication = "";
    private HttpUtil httpUtil = new HttpUtil();

    private HttpClientFactory() {
    }

    //指定初始化参数
    private HttpClientFactory(String gatewayHost, String authentication) {
        this.gatewayHost = gatewayHost;
        this.authentication = authentication;
    }

    public static volatile HttpClientFactory httpClientFactory = null;

    /**
     * Once an instance exists, the arguments are ignored. If no instance exists yet and either
     * argument is blank, nothing is created and null is returned, so a later call can still create
     * the instance.
     */
    public static HttpClientFactory getHttpClientFactory(String gatewayHost, String authentication) {
        if (null == httpClientFactory) {
            synchronized (HttpClientFactory.class) {
                if (null == httpClientFactory && StringUtils.isNotBlank(gatewayHost) && StringUtils.isNotBlank(authentication)) {
                    httpClientFactory = new HttpClientFactory(gatewayHost, authentication);
                }
            }
        }
        return httpClientFactory;
    }

    /**
     * 读取配置文件初始化
     *
     * @return
     */
    public static HttpClientFactory getHttpClientFactory() {
        // Unlike the two-argument form, this creates the instance even when the http.server or
        // http.Authentication properties are blank.
        if (null == httpClientFactory) {
            synchronized (HttpClientFactory.class) {
                if (null == httpClientFactory) {
                    httpClientFactory = new HttpClientFactory(ClientConfig.getConfig().getProperty("http.server"), ClientConfig.getConfig().getProperty("http.Authentication"));
                }
            }
        }
        return httpClientFactory;
    }

    /**
     * @param action         目标接口action
     * @param headerMap      请求头信息
     * @param body           请求参数
     * @param compressType   请求参数压缩算法 支持gzip 和 zip
     * @return
     * @throws IOException
     */
    public String post(String action, Map<String,String> headerMap, String body,String compressType) throws IOException {
        // When the caller passes a map, pack and the put below change that map in place.
        if(headerMap == null){
            headerMap = new HashMap<>(4);
        }
        //处理请求头信息
        if(pack(headerMap,action)){
            headerMap.put(httpMethod,"post");
            // Compression happens only when pack accepts the action. A blank type sends the body
            // unchanged, and an unknown type such as "br" is logged and the body is also sent
            // unchanged.
            if (StringUtils.isNotBlank(compressType)) {
                if ("gzip".equalsIgnoreCase(compressType)) {
                    body = ZipUtil.gzip(body);
                } else if ("zip".equalsIgnoreCase(compressType)) {
                    body = ZipUtil.zip(body);
                } else {
                    log.warn("不支持的压缩算法:{}", compressType);
                }
            }
        }

        return httpUtil.postWithHeader(gatewayHost, body, headerMap,false);
    }
    /**
     * @param action         目标接口action
     * @param headerMap      请求头信息
     * @return
     * @throws IOException
     */
    public String get(String action, Map<String,String> headerMap) throws IOException {
        if(headerMap == null){
            headerMap = new HashMap<>(4);
        }
        //处理请求头信息
        if(pack(headerMap,action)){
            headerMap.put(httpMethod,"get");
        }
        return httpUtil.doGet(gatewayHost,null, headerMap);
    }
    /**
     * When action is blank, this returns false and leaves the map untouched. Otherwise a map such
     * as {cc=你好, x=a} becomes {x=a, extInfo=JSON of cc mapped to its UTF-8 URL-encoded value,
     * action, Authentication, rpcType=http}.
     */
    private boolean pack(Map<String,String> headerMap,String action){
        boolean result = true;
        if(StringUtils.isBlank(action)){
            log.error("action信息不能为空");
            result = false;
        }
        if(result){
            Map<String,String> extInfoMap = new HashMap<>();
            // Matching entries are collected first and removed afterwards, because removing
            // entries from headerMap inside its own forEach could fail with a concurrent
            // modification error.
            headerMap.forEach((key, value) -> {
                if(ChineseUtil.hasChinese(value)){
                    try {
                        extInfoMap.put(key,URLEncoder.encode(value,"utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        log.error(ErrorUtil.getStackMsg(e));
                    }
                }
            });
            if(!extInfoMap.isEmpty()){
                headerMap.put(extInfo, JacksonUtil.getInstance().toJson(extInfoMap));
                headerMap.keySet().removeIf(key -> extInfoMap.containsKey(key));
            }
            // These three headers are added after the extInfo step, so they are never moved into
            // extInfo even if action contains Chinese text. They also overwrite any caller values
            // stored under the same keys.
            headerMap.put(ACTION,action);
            headerMap.put(Authentication,authentication);
            headerMap.put(rpcType,"http");
        }
        return result;
    }

    /**
     * Sends one post with a Chinese header value and an empty body, using the configuration-based
     * instance.
     */
    public static void main(String[] args) throws Exception{
        HttpClientFactory httpClientFactory = HttpClientFactory.getHttpClientFactory();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("cc","你好");
        String result = httpClientFactory.post("FA310003EF755D5437E206FE3C3D6B23", headerMap,"","");
        log.warn(result);
    }


}
