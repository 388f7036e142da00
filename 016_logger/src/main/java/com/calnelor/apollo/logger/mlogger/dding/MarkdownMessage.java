package com.calnelor.apollo.logger.mlogger.dding;

import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Markdown 消息，每段一行
 */
public class MarkdownMessage extends BaseMessage {

    private String title;

    private List<String> items = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void add(String text) {
        items.add(text);
    }

    public static String getBoldText(String text) {
        return "**" + text + "**";
    }

    public static String getHeaderText(int headerType, String text) {
        return StringUtils.repeat('#', headerType) + " " + text;
    }

    public static String getReferenceText(String text) {
        return "> " + text;
    }

    @Override
    public String toJsonString() {
        Map<String, Object> markdown = new HashMap<>();
        markdown.put("title", title);
        markdown.put("text", StringUtils.join(items, "\n"));
        Map<String, Object> at = new HashMap<>();
        at.put("atMobiles", atMobiles);
        at.put("isAtAll", isAtAll);
        Map<String, Object> result = new HashMap<>();
        result.put("msgtype", "markdown");
        result.put("markdown", markdown);
        result.put("at", at);
        result.put("token", token);
        return JacksonUtil.getInstance().toJson(result);
    }
}
