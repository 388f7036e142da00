/*
 * Row of table t_stat_inv_verify_request, persisted only through the generic methods of
 * StatInvVerifyRequestMapper. It records one verify request, with invoice type, amount, barcode,
 * staff id and origin code, together with the result code, status and message, on top of the
 * fields of StatInvAbstractEntity.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 该类为统计类实体.
 * <p>
 */
@TableName("t_stat_inv_verify_request")
public class StatInvVerifyRequestEntity extends StatInvAbstractEntity {

    private static final long serialVersionUID = 1L;

    @TableField("INVOICE_TYPE")
    private String invoiceType;

    /**
     * Like every field here, the amount is a String, so the column receives the text exactly as
     * set; this class does no parsing or range check.
     */
    @TableField("AMOUNT")
    private String amount;

    @TableField("BARCODE")
    private String barcode;

    @TableField("STAFF_ID")
    private String staffId;

    @TableField("ORIGIN_CODE")
    private String originCode;

    /**
     * The three VERIFY_RESULT columns keep the outcome in the same row as the request, so one row
     * carries both once the result fields are set.
     */
    @TableField("VERIFY_RESULT_CODE")
    private String verifyResultCode;

    @TableField("VERIFY_RESULT_STATUS")
    private String verifyResultStatus;

    @TableField("VERIFY_RESULT_MESSAGE")
    private String verifyResultMessage;

    /**
     * Setters return this rather than void, so a whole row can be filled in one chained
     * expression; getters hand back the stored value unchanged, which is null for any field never
     * set.
     */
    public StatInvVerifyRequestEntity setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
        return this;
    }

    public StatInvVerifyRequestEntity setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public StatInvVerifyRequestEntity setBarcode(String barcode) {
        this.barcode = barcode;
        return this;
    }

    public StatInvVerifyRequestEntity setStaffId(String staffId) {
        this.staffId = staffId;
        return this;
    }

    public StatInvVerifyRequestEntity setOriginCode(String originCode) {
        this.originCode = originCode;
        return this;
    }

    public StatInvVerifyRequestEntity setVerifyResultCode(String verifyResultCode) {
        this.verifyResultCode = verifyResultCode;
        return this;
    }

    public StatInvVerifyRequestEntity setVerifyResultStatus(String verifyResultStatus) {
        this.verifyResultStatus = verifyResultStatus;
        return this;
    }

    public StatInvVerifyRequestEntity setVerifyResultMessage(String verifyResultMessage) {
        this.verifyResultMessage = verifyResultMessage;
        return this;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getAmount() {
        return amount;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getVerifyResultCode() {
        return verifyResultCode;
    }

    public String getVerifyResultStatus() {
        return verifyResultStatus;
    }

    public String getVerifyResultMessage() {
        return verifyResultMessage;
    }

}
