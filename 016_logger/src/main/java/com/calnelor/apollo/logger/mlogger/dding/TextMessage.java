package com.calnelor.apollo.logger.mlogger.dding;

import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本消息
 */
public class TextMessage extends BaseMessage {

    private String text;

    public TextMessage(String text) {
        this.text = text;
    }

    @Override
    public String toJsonString() {
        Map<String, Object> content = new HashMap<>();
        content.put("content", text);
        Map<String, Object> at = new HashMap<>();
        at.put("atMobiles", atMobiles);
        at.put("isAtAll", isAtAll);
        Map<String, Object> result = new HashMap<>();
        result.put("msgtype", "text");
        result.put("text", content);
        result.put("at", at);
        result.put("token", token);
        return JacksonUtil.getInstance().toJson(result);
    }
}
