package com.calnelor.apollo.logger.mlogger.mail;

/**
 * 收件人
 */
public class ToInfo {

    private String address;

    public ToInfo(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
