/*
 * Record of an actively issued bill request, stored in t_stat_bill_upload_request on top of the
 * shared base columns. Unlike its sibling entities, its fields carry no @TableField, so their
 * column names come from MyBatis-Plus's default naming of the field names. Its amounts are
 * BigDecimal rather than strings. Each setter returns this type, so calls on this class chain
 * together.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;

/**
 * <pre>
 *    主动开具 billRequest
 * </pre>
 */
@TableName("t_stat_bill_upload_request")
public class StatBillUploadRequestEntity extends StatInvAbstractEntity {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String salesbillNo;

    private String salesbillType;

    private String invoiceType;

    /**
     * Seller and purchaser are each stored as a tax number plus name pair, alongside the invoice
     * number and code inherited from the base.
     */
    private String sellerTaxNo;

    private String sellerName;

    private String purchaserTaxNo;

    private String purchaserName;

    /**
     * BigDecimal keeps exact decimal values; compare them with compareTo, because equals also
     * compares scale, so 100.0 and 100.00 are not equal.
     */
    private BigDecimal amountWithoutTax;

    private BigDecimal amountWithTax;

    private BigDecimal taxAmount;

    private String originCode;

    /**
     * Four status strings are held independently: the overall status and the bill push,
     * pre-invoice push and automatic issuing states. Nothing in this class ties one to another.
     */
    private String status;

    private String billPushStatus;

    private String preInvoicePushStatus;

    private String autoMakeStatus;

    private String taxInvoiceSource;

    /**
     * Like every setter here, it assigns without checks and returns this, e.g. new
     * StatBillUploadRequestEntity().setSalesbillNo(a).setStatus(b).setTraceId(c). The base setter
     * must come last in such a chain, since it returns StatInvAbstractEntity.
     */
    public StatBillUploadRequestEntity setSalesbillNo(final String salesbillNo) {
        this.salesbillNo = salesbillNo;
        return this;
    }

    public StatBillUploadRequestEntity setSalesbillType(final String salesbillType) {
        this.salesbillType = salesbillType;
        return this;
    }

    public StatBillUploadRequestEntity setInvoiceType(final String invoiceType) {
        this.invoiceType = invoiceType;
        return this;
    }

    public StatBillUploadRequestEntity setSellerTaxNo(final String sellerTaxNo) {
        this.sellerTaxNo = sellerTaxNo;
        return this;
    }

    public StatBillUploadRequestEntity setSellerName(final String sellerName) {
        this.sellerName = sellerName;
        return this;
    }

    public StatBillUploadRequestEntity setPurchaserTaxNo(final String purchaserTaxNo) {
        this.purchaserTaxNo = purchaserTaxNo;
        return this;
    }

    public StatBillUploadRequestEntity setPurchaserName(final String purchaserName) {
        this.purchaserName = purchaserName;
        return this;
    }

    /**
     * Amounts are set one by one; nothing checks that amountWithTax equals amountWithoutTax plus
     * taxAmount, e.g. 113 = 100 + 13.
     */
    public StatBillUploadRequestEntity setAmountWithoutTax(final BigDecimal amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
        return this;
    }

    public StatBillUploadRequestEntity setAmountWithTax(final BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
        return this;
    }

    public StatBillUploadRequestEntity setTaxAmount(final BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
        return this;
    }

    public StatBillUploadRequestEntity setOriginCode(final String originCode) {
        this.originCode = originCode;
        return this;
    }

    public StatBillUploadRequestEntity setStatus(final String status) {
        this.status = status;
        return this;
    }

    public StatBillUploadRequestEntity setBillPushStatus(final String billPushStatus) {
        this.billPushStatus = billPushStatus;
        return this;
    }

    public StatBillUploadRequestEntity setPreInvoicePushStatus(final String preInvoicePushStatus) {
        this.preInvoicePushStatus = preInvoicePushStatus;
        return this;
    }

    public StatBillUploadRequestEntity setAutoMakeStatus(final String autoMakeStatus) {
        this.autoMakeStatus = autoMakeStatus;
        return this;
    }

    public StatBillUploadRequestEntity setTaxInvoiceSource(final String taxInvoiceSource) {
        this.taxInvoiceSource = taxInvoiceSource;
        return this;
    }

    public String getSalesbillNo() {
        return salesbillNo;
    }

    public String getSalesbillType() {
        return salesbillType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getSellerTaxNo() {
        return sellerTaxNo;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getPurchaserTaxNo() {
        return purchaserTaxNo;
    }

    public String getPurchaserName() {
        return purchaserName;
    }

    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getStatus() {
        return status;
    }

    public String getBillPushStatus() {
        return billPushStatus;
    }

    public String getPreInvoicePushStatus() {
        return preInvoicePushStatus;
    }

    public String getAutoMakeStatus() {
        return autoMakeStatus;
    }

    public String getTaxInvoiceSource() {
        return taxInvoiceSource;
    }
}
