/*
 * Holds the business-side status of an invoice as a mutable bean. It inherits whatever
 * InvoiceIdentity declares and adds nine fields, each read and written only through its own getter
 * and setter, with no checks or conversion.
 */
package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

/**
 * Declares no equals, hashCode or toString, so comparison and printing fall back to what
 * InvoiceIdentity or Object supplies.
 */
public class InvoiceBusinessStatus extends InvoiceIdentity {
    private String businessNo;
    /**
     * Boxed Integer, as is businessStatus, so an unset value stays null instead of 0; unboxing
     * either one without a null check throws NullPointerException.
     */
    private Integer businessType;
    private String originCode;
    private Integer businessStatus;
    /**
     * Kept as plain text: the setter stores any string, including null or a malformed date, and
     * the getter returns it unchanged.
     */
    private String businessDate;
    private String chargeUpPerson;
    private String bizTag2;
    private String bizTag3;
    private String bizTag5;

    public void setBusinessNo(final String businessNo) {
        this.businessNo = businessNo;
    }

    public void setBusinessType(final Integer businessType) {
        this.businessType = businessType;
    }

    public void setOriginCode(final String originCode) {
        this.originCode = originCode;
    }

    public void setBusinessStatus(final Integer businessStatus) {
        this.businessStatus = businessStatus;
    }

    public void setBusinessDate(final String businessDate) {
        this.businessDate = businessDate;
    }

    public void setChargeUpPerson(final String chargeUpPerson) {
        this.chargeUpPerson = chargeUpPerson;
    }

    public void setBizTag2(final String bizTag2) {
        this.bizTag2 = bizTag2;
    }

    public void setBizTag3(final String bizTag3) {
        this.bizTag3 = bizTag3;
    }

    public void setBizTag5(final String bizTag5) {
        this.bizTag5 = bizTag5;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public String getOriginCode() {
        return originCode;
    }

    public Integer getBusinessStatus() {
        return businessStatus;
    }

    public String getBusinessDate() {
        return businessDate;
    }

    public String getChargeUpPerson() {
        return chargeUpPerson;
    }

    public String getBizTag2() {
        return bizTag2;
    }

    public String getBizTag3() {
        return bizTag3;
    }

    public String getBizTag5() {
        return bizTag5;
    }
}
