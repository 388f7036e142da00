package com.calnelor.apollo.janus.standalone.sdk.message.standaloneJanus;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.RequestMessage;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.HttpResp;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.utils.HttpUtils;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

import net.wicp.tams.common.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 向属地集成平台（janus.standalonePath，形如 http://host:port/jcf-项目编码/）发布消息：
 * POST message/pub，请求头 clientFlags（jcf-项目编码）和 pubCode（事件类型）
 */
public class StandaloneJanusService {

    private static final Logger log = LoggerFactory.getLogger(StandaloneJanusService.class);

    private final String clientFlags;
    private final String pubUrl;

    public StandaloneJanusService(String standalonePath) {
        this.clientFlags = LogQueryCmdThread.subWords(standalonePath, 3).replaceFirst("/", "");
        this.pubUrl = standalonePath.substring(0, standalonePath.indexOf(clientFlags)) + "message/pub";
    }

    public Result sendStrMsg(String eventType, String msg, Map<String, String> props) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setBusinessNo(props.get("businessNo"));
        requestMessage.setSentTime(System.currentTimeMillis());
        requestMessage.getProperties().putAll(props);
        requestMessage.setContent(msg);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        headers.put("clientFlags", clientFlags);
        headers.put("pubCode", eventType);
        HttpResp resp = HttpUtils.postRequest(pubUrl, headers, JacksonUtil.getInstance().toJson(requestMessage));
        Map<String, Object> result = null;
        if (JacksonUtil.getInstance().isJson(resp.getRespStr())) {
            result = JacksonUtil.getInstance().fromJson(resp.getRespStr(), Map.class);
        }
        if (result != null && "200".equals(String.valueOf(result.get("code")))) {
            return Result.getSuc(String.valueOf(result.get("result")));
        }
        log.warn("eventType:{} 发送属地集成平台失败 [{}] {}", eventType, resp.getHttpStatus(), resp.getRespStr());
        return Result.getError(result == null ? resp.getHttpStatus() + " " + resp.getRespStr() : String.valueOf(result.get("message")));
    }
}
