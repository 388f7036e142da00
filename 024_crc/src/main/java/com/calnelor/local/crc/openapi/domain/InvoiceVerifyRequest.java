/*
 * Holds the inputs for verifying an invoice as a mutable bean. It inherits whatever
 * InvoiceIdentity declares and adds paperDrewDate, checkCode, the amounts without and with tax,
 * customerNo, veriUserName and perVerifyId, all as strings with plain setters and getters.
 */
package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

/**
 * Adds no equals, hashCode or toString, so those come from InvoiceIdentity or Object.
 */
public class InvoiceVerifyRequest extends InvoiceIdentity {
    private String paperDrewDate;
    private String checkCode;
    /**
     * Both amounts are kept as text, so no number parsing, rounding or sign check happens here,
     * and the two amounts are never compared with each other.
     */
    private String amountWithoutTax;
    private String amountWithTax;
    private String customerNo;
    private String veriUserName;
    private String perVerifyId;

    public void setPaperDrewDate(final String paperDrewDate) {
        this.paperDrewDate = paperDrewDate;
    }

    public void setCheckCode(final String checkCode) {
        this.checkCode = checkCode;
    }

    public void setAmountWithoutTax(final String amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public void setAmountWithTax(final String amountWithTax) {
        this.amountWithTax = amountWithTax;
    }

    public void setCustomerNo(final String customerNo) {
        this.customerNo = customerNo;
    }

    public void setVeriUserName(final String veriUserName) {
        this.veriUserName = veriUserName;
    }

    public void setPerVerifyId(final String perVerifyId) {
        this.perVerifyId = perVerifyId;
    }

    public String getPaperDrewDate() {
        return paperDrewDate;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public String getAmountWithTax() {
        return amountWithTax;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public String getVeriUserName() {
        return veriUserName;
    }

    public String getPerVerifyId() {
        return perVerifyId;
    }
}
