package com.calnelor.apollo.core.domain.settlement;

import java.math.BigDecimal;

/**
 * 结算单单头
 */
public class SettlementMainParam {

    private String settlementNo;//结算单号
    private String sellerTaxNo;//销方税号
    private BigDecimal amountWithTax;//价税合计

    public String getSettlementNo() {
        return settlementNo;
    }

    public void setSettlementNo(String settlementNo) {
        this.settlementNo = settlementNo;
    }

    public String getSellerTaxNo() {
        return sellerTaxNo;
    }

    public void setSellerTaxNo(String sellerTaxNo) {
        this.sellerTaxNo = sellerTaxNo;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }
}
