package com.calnelor.apollo.core.domain.param.child;

/**
 * 待查验发票
 */
public class InvoiceValidListChild {

    private String invoiceCode;//发票代码
    private String invoiceNo;//发票号码
    private String paperDrewDate;//开票日期 yyyyMMdd

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getPaperDrewDate() {
        return paperDrewDate;
    }

    public void setPaperDrewDate(String paperDrewDate) {
        this.paperDrewDate = paperDrewDate;
    }
}
