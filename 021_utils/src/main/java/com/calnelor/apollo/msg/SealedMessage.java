package com.calnelor.apollo.msg;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * 消息：消息头 + 消息体，经 Netty 对象编码（Java 序列化）或 JSON 传输
 */
public class SealedMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Header header;

    private Payload payload;

    public SealedMessage() {
    }

    public SealedMessage(Header header, Payload payload) {
        this.header = header;
        this.payload = payload;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "SealedMessage{header=" + header + ", payload=" + payload + "}";
    }

    public static class Header implements Serializable {

        private static final long serialVersionUID = 1L;

        private String userId;
        private String requestName;
        private Map<String, String> others;
        private String msgId;
        private String createTime;
        private String type = "data";
        private String payLoadId;

        public Header() {
        }

        /**
         * msgId、createTime 自动生成，payLoadId 取自 others
         */
        public Header(String userId, String requestName, Map<String, String> others) {
            this.userId = userId;
            this.requestName = requestName;
            this.others = others;
            this.msgId = UUID.randomUUID().toString();
            this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            this.payLoadId = null == others ? null : others.get("payLoadId");
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRequestName() {
            return requestName;
        }

        public void setRequestName(String requestName) {
            this.requestName = requestName;
        }

        public Map<String, String> getOthers() {
            return others;
        }

        public void setOthers(Map<String, String> others) {
            this.others = others;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPayLoadId() {
            return payLoadId;
        }

        public void setPayLoadId(String payLoadId) {
            this.payLoadId = payLoadId;
        }

        @Override
        public String toString() {
            return "Header{userId=" + userId + ", requestName=" + requestName + ", msgId=" + msgId + ", createTime="
                    + createTime + ", type=" + type + ", payLoadId=" + payLoadId + ", others=" + others + "}";
        }
    }

    public static class Payload implements Serializable {

        private static final long serialVersionUID = 1L;

        private Object obj;

        public Payload() {
        }

        public Payload(Object obj) {
            this.obj = obj;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        @Override
        public String toString() {
            return "Payload{obj=" + obj + "}";
        }
    }
}
