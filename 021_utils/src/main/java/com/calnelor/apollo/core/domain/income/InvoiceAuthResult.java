package com.calnelor.apollo.core.domain.income;

/**
 * 发票认证结果(code 为 -1 表示失败)
 */
public class InvoiceAuthResult {

    private String serialNo, code, message, invoiceCode, invoiceNo, purchaserTaxNo, sellerTaxNo, authTime;
    private String authResult, authRemark, amountWithoutTax, taxAmount, paperDrewDate, taxDeclarationPeriod;
    private String authType;

    public String getSerialNo() { return serialNo; }
    public String getCode() { return code; }
    public String getMessage() { return message; }
    public String getInvoiceCode() { return invoiceCode; }
    public String getInvoiceNo() { return invoiceNo; }
    public String getPurchaserTaxNo() { return purchaserTaxNo; }
    public String getSellerTaxNo() { return sellerTaxNo; }
    public String getAuthTime() { return authTime; }
    public String getAuthResult() { return authResult; }
    public String getAuthRemark() { return authRemark; }
    public String getAmountWithoutTax() { return amountWithoutTax; }
    public String getTaxAmount() { return taxAmount; }
    public String getPaperDrewDate() { return paperDrewDate; }
    public String getTaxDeclarationPeriod() { return taxDeclarationPeriod; }
    public String getAuthType() { return authType; }
}
