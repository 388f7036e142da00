/*
 * Record of an authentication result stored in t_stat_inv_auth_result. It adds invoice status,
 * authentication status, tax period, effective tax amount and both parties' tax numbers to what it
 * inherits from StatInvJmsAmountEntity. Its own setters return StatInvAuthResultEntity and chain
 * with one another, while inherited setters return their declaring type.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * <pre>
 *     认证接口 结果 实体类
 * </pre>
 */
@TableName("t_stat_inv_auth_result")
public class StatInvAuthResultEntity extends StatInvJmsAmountEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Both statuses are stored as strings exactly as received; this class defines no allowed
     * values.
     */
    @TableField("INVOICE_STATUS")
    private String invoiceStatus;

    @TableField("AUTH_STATUS")
    private String authStatus;

    @TableField("TAX_PERIOD")
    private String taxPeriod;

    /**
     * effectiveTaxAmount is a string, like the amounts in StatInvAmountEntity, so it is neither
     * parsed nor rounded here.
     */
    @TableField("EFFECTIVE_TAX_AMOUNT")
    private String effectiveTaxAmount;

    /**
     * Purchaser and seller tax numbers are separate columns, letting a result row be matched to
     * either party without another lookup.
     */
    @TableField("PURCHASER_TAX_NO")
    private String purchaserTaxNo;

    @TableField("SELLER_TAX_NO")
    private String sellerTaxNo;

    public StatInvAuthResultEntity setInvoiceStatus(final String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
        return this;
    }

    public StatInvAuthResultEntity setAuthStatus(final String authStatus) {
        this.authStatus = authStatus;
        return this;
    }

    public StatInvAuthResultEntity setTaxPeriod(final String taxPeriod) {
        this.taxPeriod = taxPeriod;
        return this;
    }

    public StatInvAuthResultEntity setEffectiveTaxAmount(final String effectiveTaxAmount) {
        this.effectiveTaxAmount = effectiveTaxAmount;
        return this;
    }

    public StatInvAuthResultEntity setPurchaserTaxNo(final String purchaserTaxNo) {
        this.purchaserTaxNo = purchaserTaxNo;
        return this;
    }

    public StatInvAuthResultEntity setSellerTaxNo(final String sellerTaxNo) {
        this.sellerTaxNo = sellerTaxNo;
        return this;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getTaxPeriod() {
        return taxPeriod;
    }

    public String getEffectiveTaxAmount() {
        return effectiveTaxAmount;
    }

    public String getPurchaserTaxNo() {
        return purchaserTaxNo;
    }

    public String getSellerTaxNo() {
        return sellerTaxNo;
    }
}
