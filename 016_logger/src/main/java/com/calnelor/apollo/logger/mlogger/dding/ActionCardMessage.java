package com.calnelor.apollo.logger.mlogger.dding;

import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡片消息，按钮为 title、actionURL
 */
public class ActionCardMessage extends BaseMessage {

    private String title;

    private String text;

    private List<Map<String, String>> btns;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBtns(List<Map<String, String>> btns) {
        this.btns = btns;
    }

    @Override
    public String toJsonString() {
        Map<String, Object> actionCard = new HashMap<>();
        actionCard.put("title", title);
        actionCard.put("text", text);
        actionCard.put("btns", btns);
        Map<String, Object> result = new HashMap<>();
        result.put("msgtype", "actionCard");
        result.put("actionCard", actionCard);
        result.put("token", token);
        return JacksonUtil.getInstance().toJson(result);
    }
}
