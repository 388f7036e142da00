/*
 * Names the supported protocols and resolves a name string to one, defaulting to HTTP.
 */
package com.calnelor.apollo.janus.standalone.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum ProtocolEnum {
    HTTP("HTTP"),
    TCP("TCP"),
    TCL("TCL");

    private String name;

    ProtocolEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matching is exact and case-sensitive. A null, blank or unknown name falls back to HTTP, so
     * this never returns null; e.g. "tcp" gives HTTP.
     */
    public static ProtocolEnum getEnum(String name) {
        if (StringUtils.isNotBlank(name)) {
            for (ProtocolEnum enu : values()) {
                if (Objects.equals(enu.getName(), name)) {
                    return enu;
                }
            }
        }
        return HTTP;
    }
}
