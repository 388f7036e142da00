/*
 * Pairs each caller type with a type value and the three keys that carry its token, user name and
 * user info.
 */
package com.calnelor.apollo.janus.standalone.enums;

public enum UserType {
    /**
     * USER and STAFF have identical value and keys, so neither value() nor any key tells them
     * apart; only APPID differs.
     */
    USER("1", "xforce-saas-token", "xforce-saas-username", "x-userinfo"),
    STAFF("1", "xforce-saas-token", "xforce-saas-username", "x-userinfo"),
    APPID("3", "x-app-token", "x-app-client", "x-appinfo");

    private final String value;
    private final String tokenKey;
    private final String usernameKey;
    private final String userinfoKey;

    UserType(final String value, final String tokenKey, final String usernameKey, final String userinfoKey) {
        this.value = value;
        this.tokenKey = tokenKey;
        this.usernameKey = usernameKey;
        this.userinfoKey = userinfoKey;
    }

    public String value() {
        return this.value;
    }

    public String tokenKey() {
        return this.tokenKey;
    }

    public String usernameKey() {
        return this.usernameKey;
    }

    public String userinfoKey() {
        return this.userinfoKey;
    }
}
