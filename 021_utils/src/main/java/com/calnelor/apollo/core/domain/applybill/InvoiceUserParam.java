package com.calnelor.apollo.core.domain.applybill;

/**
 * 开票用户信息
 */
public class InvoiceUserParam {

    private String mobilePhone;

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
