/*
 * Lists invoice lock kinds, each with an integer code, read through getCode, and a description.
 */
package com.calnelor.local.crc.openapi.constant;

public enum InvoiceLockFlag {

    INVALID(6, "作废锁"),
    PRINT(7, "打印锁"),
    REDRUSH(8, "红冲锁"),
    REDRUSH_INVALID(9, "红冲作废锁")

    ;

    int code;
    String desc;

    InvoiceLockFlag(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }
}
