package com.calnelor.apollo.janus.standalone.enums;

/**
 * 消息重放任务状态
 */
public enum MessageReplayStatusEnum {

    xj(0, "新建"),
    fsz(1, "发送中"),
    fs_wc(2, "发送完成"),
    fs_sb(3, "发送失败"),
    qx_fs(4, "取消发送"),
    zt(5, "暂停");

    private final Integer code;
    private final String name;

    MessageReplayStatusEnum(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }
}
