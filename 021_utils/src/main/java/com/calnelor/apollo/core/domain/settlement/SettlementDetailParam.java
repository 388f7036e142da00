package com.calnelor.apollo.core.domain.settlement;

import java.math.BigDecimal;

/**
 * 结算单明细
 */
public class SettlementDetailParam {

    private String cargoName;//货物名称
    private BigDecimal taxRate;
    private BigDecimal amountWithTax;

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }
}
