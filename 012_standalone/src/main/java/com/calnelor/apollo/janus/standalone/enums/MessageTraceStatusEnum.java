package com.calnelor.apollo.janus.standalone.enums;

/**
 * 消息轨迹状态，按 code 排序即处理先后
 */
public enum MessageTraceStatusEnum {

    dff(0, "待发放"),
    dlq(1, "待领取"),
    dqr(2, "待确认"),
    yqr(3, "已确认");

    private final Integer code;
    private final String name;

    MessageTraceStatusEnum(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public static String getNameByCode(Integer code) {
        for (MessageTraceStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value.name;
            }
        }
        return "";
    }
}
