/*
 * Fixed set of origin codes, each pairing the code string stored on upload records with a Chinese
 * description; the handlers here match only JC against it.
 */
package com.calnelor.local.land.enums;

public enum OriginCode {
    JC("JC", "集采销项项目"),
    ZJHZ("ZJHZ","资金合资销项项目"),
    ZJQZ("ZJQZ","资金全资+保函销项项目"),
    YX("YX","营销销项项目"),
    CZ("CZ","长租销项项目")
    ;
    private final String code;
    private final String desc;

    OriginCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
