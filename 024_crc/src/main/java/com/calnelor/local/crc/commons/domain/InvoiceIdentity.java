/*
 * Holds an invoice number and invoice code pair through plain setters and getters, with no
 * validation, equality or other behaviour.
 */
package com.calnelor.local.crc.commons.domain;

/**
 * <pre>
 *     发票identity
 * </pre>
 */
public class InvoiceIdentity {

    private String invoiceNo;

    private String invoiceCode;

    public void setInvoiceNo(final String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setInvoiceCode(final String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }
}
