package com.calnelor.apollo.core.domain.param;

/**
 * 业务单Excel上传协同结果, handleMsg 为业务单 JSON 串
 */
public class ExcelSalesCooperation {

    private ExcelUploadCooperationBean excelUploadCooperation;

    public ExcelUploadCooperationBean getExcelUploadCooperation() { return excelUploadCooperation; }

    public static class ExcelUploadCooperationBean {

        private String handleMsg;

        public String getHandleMsg() { return handleMsg; }
    }

    /**
     * 业务单信息
     */
    public static class HandleMsg {

        private String salesBillNo, sellerAddress, itemName, unitPrice, settlementRemark, salesContractNo;
        private String unitPriceWithTax, sellerTaxNo, purchaserTaxNo, predictInvoiceDate, systemOrigin;
        private String itemSpec, sellerName, purchaserAddress, acctPeriod, taxPreCon, discountWithoutTax;
        private String cashierName, originInvoiceCode, amountWithoutTax, priceMethod, zeroTax, salesBillBatch;
        private String businessBillType, originInvoiceNo, sellerBankAccount, taxPre, reciveUser, commFmlyDesc;
        private String purchaserBankAccount, customBillType, itemCode, settlementPeriod, purchaserNo;
        private String invoiceType, purchaserTenantCode, orderNo, taxConvertCode, contractDetailNo;
        private String discountTax, purchaserName, purchaserBankName, serialNo, taxRate, deduction, commDesc;
        private String checkerName, taxAmount, sellerTenantCode, sellerBankName, invoicerName, goodsTaxNo;
        private String sellerNo, quantityUnit, remark, settlementMethod, categoryDesc, redNotificationNo;
        private String sellerTel, salesOrderNo, discountWithTax, quantity, purchaserTel, amountWithTax, ext1;
        private String ext2, ext3, ext11, ext12, ext13, ext14, ext15, ext16, ext17, ext18, ext19, ext20;
        private String ext21, ext22, ext23, ext24, ext25, ext26, ext27, ext28, ext29, ext30, ext31, ext32;
        private String ext33, ext34, ext35, ext36, ext37, ext38, ext39, ext40, ext41, ext42, ext43, ext44;
        private String ext45;

        public String getSalesBillNo() { return salesBillNo; }
        public String getSellerAddress() { return sellerAddress; }
        public String getItemName() { return itemName; }
        public String getUnitPrice() { return unitPrice; }
        public String getSettlementRemark() { return settlementRemark; }
        public String getSalesContractNo() { return salesContractNo; }
        public String getUnitPriceWithTax() { return unitPriceWithTax; }
        public String getSellerTaxNo() { return sellerTaxNo; }
        public String getPurchaserTaxNo() { return purchaserTaxNo; }
        public String getPredictInvoiceDate() { return predictInvoiceDate; }
        public String getSystemOrigin() { return systemOrigin; }
        public String getItemSpec() { return itemSpec; }
        public String getSellerName() { return sellerName; }
        public String getPurchaserAddress() { return purchaserAddress; }
        public String getAcctPeriod() { return acctPeriod; }
        public String getTaxPreCon() { return taxPreCon; }
        public String getDiscountWithoutTax() { return discountWithoutTax; }
        public String getCashierName() { return cashierName; }
        public String getOriginInvoiceCode() { return originInvoiceCode; }
        public String getAmountWithoutTax() { return amountWithoutTax; }
        public String getPriceMethod() { return priceMethod; }
        public String getZeroTax() { return zeroTax; }
        public String getSalesBillBatch() { return salesBillBatch; }
        public String getBusinessBillType() { return businessBillType; }
        public String getOriginInvoiceNo() { return originInvoiceNo; }
        public String getSellerBankAccount() { return sellerBankAccount; }
        public String getTaxPre() { return taxPre; }
        public String getReciveUser() { return reciveUser; }
        public String getCommFmlyDesc() { return commFmlyDesc; }
        public String getPurchaserBankAccount() { return purchaserBankAccount; }
        public String getCustomBillType() { return customBillType; }
        public String getItemCode() { return itemCode; }
        public String getSettlementPeriod() { return settlementPeriod; }
        public String getPurchaserNo() { return purchaserNo; }
        public String getInvoiceType() { return invoiceType; }
        public String getPurchaserTenantCode() { return purchaserTenantCode; }
        public String getOrderNo() { return orderNo; }
        public String getTaxConvertCode() { return taxConvertCode; }
        public String getContractDetailNo() { return contractDetailNo; }
        public String getDiscountTax() { return discountTax; }
        public String getPurchaserName() { return purchaserName; }
        public String getPurchaserBankName() { return purchaserBankName; }
        public String getSerialNo() { return serialNo; }
        public String getTaxRate() { return taxRate; }
        public String getDeduction() { return deduction; }
        public String getCommDesc() { return commDesc; }
        public String getCheckerName() { return checkerName; }
        public String getTaxAmount() { return taxAmount; }
        public String getSellerTenantCode() { return sellerTenantCode; }
        public String getSellerBankName() { return sellerBankName; }
        public String getInvoicerName() { return invoicerName; }
        public String getGoodsTaxNo() { return goodsTaxNo; }
        public String getSellerNo() { return sellerNo; }
        public String getQuantityUnit() { return quantityUnit; }
        public String getRemark() { return remark; }
        public String getSettlementMethod() { return settlementMethod; }
        public String getCategoryDesc() { return categoryDesc; }
        public String getRedNotificationNo() { return redNotificationNo; }
        public String getSellerTel() { return sellerTel; }
        public String getSalesOrderNo() { return salesOrderNo; }
        public String getDiscountWithTax() { return discountWithTax; }
        public String getQuantity() { return quantity; }
        public String getPurchaserTel() { return purchaserTel; }
        public String getAmountWithTax() { return amountWithTax; }
        public String getExt1() { return ext1; }
        public String getExt2() { return ext2; }
        public String getExt3() { return ext3; }
        public String getExt11() { return ext11; }
        public String getExt12() { return ext12; }
        public String getExt13() { return ext13; }
        public String getExt14() { return ext14; }
        public String getExt15() { return ext15; }
        public String getExt16() { return ext16; }
        public String getExt17() { return ext17; }
        public String getExt18() { return ext18; }
        public String getExt19() { return ext19; }
        public String getExt20() { return ext20; }
        public String getExt21() { return ext21; }
        public String getExt22() { return ext22; }
        public String getExt23() { return ext23; }
        public String getExt24() { return ext24; }
        public String getExt25() { return ext25; }
        public String getExt26() { return ext26; }
        public String getExt27() { return ext27; }
        public String getExt28() { return ext28; }
        public String getExt29() { return ext29; }
        public String getExt30() { return ext30; }
        public String getExt31() { return ext31; }
        public String getExt32() { return ext32; }
        public String getExt33() { return ext33; }
        public String getExt34() { return ext34; }
        public String getExt35() { return ext35; }
        public String getExt36() { return ext36; }
        public String getExt37() { return ext37; }
        public String getExt38() { return ext38; }
        public String getExt39() { return ext39; }
        public String getExt40() { return ext40; }
        public String getExt41() { return ext41; }
        public String getExt42() { return ext42; }
        public String getExt43() { return ext43; }
        public String getExt44() { return ext44; }
        public String getExt45() { return ext45; }
    }
}
