package com.calnelor.local.land.enums;

/**
 * 业务单比对状态
 */
public enum CompareStatus {
    _0("0"), // 比对不一致
    _1("1"), // 比对一致(含强制通过)
    _2("2"), // 开票中
    _3("3"), // 开票成功
    _4("4")  // 开票失败
    ;
    private final String code;

    CompareStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
