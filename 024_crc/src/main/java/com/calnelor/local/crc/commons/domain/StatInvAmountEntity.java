/*
 * Adds the three amount columns (with tax, without tax and tax alone) to the shared base. It holds
 * them as strings, so they are kept exactly as given rather than as numbers. It declares no table
 * of its own and serves as a parent for amount-bearing records.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;

/**
 * <pre>
 *     统计发票金额类
 * </pre>
 */
public class StatInvAmountEntity extends StatInvAbstractEntity {

    /**
     * Because these are strings, nothing here parses, rounds or cross-checks them; for example,
     * with tax equalling without tax plus tax is not verified.
     */
    @TableField("AMOUNT_WITH_TAX")
    private String amountWithTax;

    @TableField("AMOUNT_WITHOUT_TAX")
    private String amountWithoutTax;

    @TableField("TAX_AMOUNT")
    private String taxAmount;

    public StatInvAmountEntity setAmountWithTax(final String amountWithTax) {
        this.amountWithTax = amountWithTax;
        return this;
    }

    public StatInvAmountEntity setAmountWithoutTax(final String amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
        return this;
    }

    public StatInvAmountEntity setTaxAmount(final String taxAmount) {
        this.taxAmount = taxAmount;
        return this;
    }

    public String getAmountWithTax() {
        return amountWithTax;
    }

    public String getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public String getTaxAmount() {
        return taxAmount;
    }
}
