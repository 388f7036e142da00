/*
 * Row of table t_stat_inv_verify_result, persisted through StatInvVerifyResultMapper. Through
 * StatInvJmsAmountEntity it carries the JMS code and message along with the fields of
 * StatInvAmountEntity. It adds origin code, invoice type and status, purchaser and seller tax
 * numbers, and compliance status and content.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 该类为统计类实体.
 * <p>
 */
@TableName("t_stat_inv_verify_result")
public class StatInvVerifyResultEntity extends StatInvJmsAmountEntity {

    private static final long serialVersionUID = 1L;

    /**
     * ORIGIN_CODE and INVOICE_TYPE use the same column names as in StatInvVerifyRequestEntity,
     * although the two classes declare these fields separately.
     */
    @TableField("ORIGIN_CODE")
    private String originCode;

    @TableField("INVOICE_TYPE")
    private String invoiceType;

    @TableField("INVOICE_STATUS")
    private String invoiceStatus;

    @TableField("PURCHASER_TAX_NO")
    private String purchaserTaxNo;

    @TableField("SELLER_TAX_NO")
    private String sellerTaxNo;

    /**
     * Compliance status and content are free Strings, and nothing here ties one to the other, so
     * either can be set alone.
     */
    @TableField("COMPLIANCE_STATUS")
    private String complianceStatus;

    @TableField("COMPLIANCE_CONTENT")
    private String complianceContent;

    /**
     * These setters return StatInvVerifyResultEntity, but the inherited setJmsCode and
     * setJmsMessage return StatInvJmsAmountEntity. Call those two last in a chain, or the setters
     * of this class are no longer reachable from the chained result.
     */
    public StatInvVerifyResultEntity setOriginCode(String originCode) {
        this.originCode = originCode;
        return this;
    }

    public StatInvVerifyResultEntity setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
        return this;
    }

    public StatInvVerifyResultEntity setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
        return this;
    }

    public StatInvVerifyResultEntity setPurchaserTaxNo(String purchaserTaxNo) {
        this.purchaserTaxNo = purchaserTaxNo;
        return this;
    }

    public StatInvVerifyResultEntity setSellerTaxNo(String sellerTaxNo) {
        this.sellerTaxNo = sellerTaxNo;
        return this;
    }

    public StatInvVerifyResultEntity setComplianceStatus(String complianceStatus) {
        this.complianceStatus = complianceStatus;
        return this;
    }

    public StatInvVerifyResultEntity setComplianceContent(String complianceContent) {
        this.complianceContent = complianceContent;
        return this;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public String getPurchaserTaxNo() {
        return purchaserTaxNo;
    }

    public String getSellerTaxNo() {
        return sellerTaxNo;
    }

    public String getComplianceStatus() {
        return complianceStatus;
    }

    public String getComplianceContent() {
        return complianceContent;
    }

}
