/*
 * Lists four message sources, each with a number, a code and a display name; getEnum looks a
 * source up by its code.
 */
package com.calnelor.apollo.janus.standalone.sdk.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum MessageSourceEnum {

    SQS("1", "sqs", "Amazon-SQS"),
    MESSAGE_BUS("2", "messageBus", "消息总线"),
    JANUS("3", "janus", "云端集成平台"),
    STANDALONE_JANUS("4", "standaloneJanus", "属地集成平台");

    private String no;

    private String code;

    private String name;

    MessageSourceEnum(String no, String code, String name) {
        this.no = no;
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getNo() {
        return no;
    }

    /**
     * Matches the code exactly and case-sensitively. Blank, null and unknown codes all fall back
     * to JANUS, so "SQS" returns JANUS while "sqs" returns SQS.
     */
    public static MessageSourceEnum getEnum(String code) {
        if (StringUtils.isNotBlank(code)) {
            for (MessageSourceEnum enu : MessageSourceEnum.values()) {
                if (Objects.equals(enu.getCode(), code)) {
                    return enu;
                }
            }
        }
        return JANUS;
    }


}
