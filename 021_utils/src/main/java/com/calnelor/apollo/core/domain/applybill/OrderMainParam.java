package com.calnelor.apollo.core.domain.applybill;

import java.math.BigDecimal;

/**
 * 开票申请单：结算单单头
 */
public class OrderMainParam {

    private String posNo;//结算单号
    private String invoiceType;
    private BigDecimal amountWithTax;//价税合计

    public String getPosNo() {
        return posNo;
    }

    public void setPosNo(String posNo) {
        this.posNo = posNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }
}
