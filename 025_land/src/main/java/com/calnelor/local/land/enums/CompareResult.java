package com.calnelor.local.land.enums;

/**
 * 行项比对结果
 */
public enum CompareResult {
    _0("0"), // 不一致
    _1("1")  // 一致
    ;
    private final String code;

    CompareResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
