package com.calnelor.apollo.core.domain.purchaserinvoicemain;

import com.fasterxml.jackson.annotation.JsonAlias;

/**
 * 进项发票主信息(进项发票协同推送)
 */
public class PurchaserInvoiceMain {

    private String invoiceType, invoiceNo, invoiceCode, sellerTaxNo, sellerName, sellerAddrTel, sellerAddress;
    private String sellerTel, sellerBankInfo, sellerBankName, sellerBankAccount, purchaserTaxNo;
    private String purchaserName, purchaserAddrTel, purchaserAddress, purchaserTel, purchaserBankInfo;
    private String purchaserBankName, purchaserBankAccount, amountWithoutTax, taxAmount, amountWithTax;
    private String paperDrewDate, remark, cashierName, checkerName, invoicerName, settlementNo, status;
    private String originInvoiceNo, originInvoiceCode, redNotificationNo, auditStatus, authStatus, authTime;
    private String taxDeclarationPeriod, invoiceOrig, scanStatus, scanTime, scanDeductionImageUrl;
    private String scanInvoiceImageUrl, sellerNo, purchaserNo, retreatStatus, tenantCode;
    @JsonAlias("scanUserID")
    private String scanUserId;

    public String getInvoiceType() { return invoiceType; }
    public String getInvoiceNo() { return invoiceNo; }
    public String getInvoiceCode() { return invoiceCode; }
    public String getSellerTaxNo() { return sellerTaxNo; }
    public String getSellerName() { return sellerName; }
    public String getSellerAddrTel() { return sellerAddrTel; }
    public String getSellerAddress() { return sellerAddress; }
    public String getSellerTel() { return sellerTel; }
    public String getSellerBankInfo() { return sellerBankInfo; }
    public String getSellerBankName() { return sellerBankName; }
    public String getSellerBankAccount() { return sellerBankAccount; }
    public String getPurchaserTaxNo() { return purchaserTaxNo; }
    public String getPurchaserName() { return purchaserName; }
    public String getPurchaserAddrTel() { return purchaserAddrTel; }
    public String getPurchaserAddress() { return purchaserAddress; }
    public String getPurchaserTel() { return purchaserTel; }
    public String getPurchaserBankInfo() { return purchaserBankInfo; }
    public String getPurchaserBankName() { return purchaserBankName; }
    public String getPurchaserBankAccount() { return purchaserBankAccount; }
    public String getAmountWithoutTax() { return amountWithoutTax; }
    public String getTaxAmount() { return taxAmount; }
    public String getAmountWithTax() { return amountWithTax; }
    public String getPaperDrewDate() { return paperDrewDate; }
    public String getRemark() { return remark; }
    public String getCashierName() { return cashierName; }
    public String getCheckerName() { return checkerName; }
    public String getInvoicerName() { return invoicerName; }
    public String getSettlementNo() { return settlementNo; }
    public String getStatus() { return status; }
    public String getOriginInvoiceNo() { return originInvoiceNo; }
    public String getOriginInvoiceCode() { return originInvoiceCode; }
    public String getRedNotificationNo() { return redNotificationNo; }
    public String getAuditStatus() { return auditStatus; }
    public String getAuthStatus() { return authStatus; }
    public String getAuthTime() { return authTime; }
    public String getTaxDeclarationPeriod() { return taxDeclarationPeriod; }
    public String getInvoiceOrig() { return invoiceOrig; }
    public String getScanStatus() { return scanStatus; }
    public String getScanTime() { return scanTime; }
    public String getScanDeductionImageUrl() { return scanDeductionImageUrl; }
    public String getScanInvoiceImageUrl() { return scanInvoiceImageUrl; }
    public String getScanUserId() { return scanUserId; }
    public String getSellerNo() { return sellerNo; }
    public String getPurchaserNo() { return purchaserNo; }
    public String getRetreatStatus() { return retreatStatus; }
    public String getTenantCode() { return tenantCode; }
}
