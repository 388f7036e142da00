package com.calnelor.apollo.core.domain.param;

import java.util.List;

/**
 * 业务单生成结算单协同结果
 */
public class SalesBillMakeSettlementCooperation {

    private String settlementNo, status, resultMsg;

    private List<SalesBillsBean> salesBills;

    private SettlementMainBean settlementMain;

    private List<SettlementItemsBean> settlementItems;

    public String getSettlementNo() { return settlementNo; }
    public String getStatus() { return status; }
    public String getResultMsg() { return resultMsg; }
    public List<SalesBillsBean> getSalesBills() { return salesBills; }
    public SettlementMainBean getSettlementMain() { return settlementMain; }
    public List<SettlementItemsBean> getSettlementItems() { return settlementItems; }

    public static class SalesBillsBean {

        private String salesBillNo, settlementItemId;

        public String getSalesBillNo() { return salesBillNo; }
        public String getSettlementItemId() { return settlementItemId; }
    }

    /**
     * 结算单主信息
     */
    public static class SettlementMainBean {

        private String settlementId, sellerPurchaserHasyKey, settlementHaseKey, settlementNo, poolId, ruleId;
        private String settlementPeriod, businessBillType, invoiceType, accordingRule, predictInvoiceDate;
        private String sellerTenantCode, sellerNoAr, sellerNo, sellerCode, sellerTaxNo, sellerName;
        private String sellerAddress, sellerTel, sellerBankName, sellerBankAccount, purchaserTenantCode;
        private String purchaserNo, purchaserNoAr, purchaserCode, purchaserTaxNo, purchaserName;
        private String purchaserAddress, purchaserTel, purchaserBankName, purchaserBankAccount;
        private String purchaserInvoiceInfoId, sellerInvoiceInfoId, perinvoiceAmountLimit, otherPlatAccount;
        private String customBillType, amountWithoutTax, taxAmount, amountWithTax;
        private String canMakeInvoiceAmountWithTax, alreadyInvoiceAmountWithTax, alreadyAuthAmountWithTax;
        private String canMakeInvoiceAmountWithoutTax, alreadyInvoiceAmountWithoutTax;
        private String alreadyAuthAmountWithoutTax, canMakeInvoiceTaxAmount, alreadyInvoiceTaxAmount;
        private String alreadyAuthTaxAmount, alreadyPayTaxAmount, alreadyPayAmountWithoutTax;
        private String alreadyPayAmountWihtTax, alreadyDeposeAmountWithTax, alreadyRedAmountWithTax;
        private String discountWithoutTax, discountTax, discountWithTax, remark, appendRemark, preInvoiceNums;
        private String canMakeInvoiceNums, invoiceNums, receiveConfirmFlag, uploadConfirmFlag, status;
        private String originInvoiceNo, originInvoiceCode, redNotificationNo, orderNo, contractNo, systemOrig;
        private String salesBillNo, isNeedAuth, cooperateFlag, requestSerialNo, purchaserEmail;
        private String salesBillNumber, mergedSalesItemNumber, logisticsStatus, createTime, createUserId;
        private String updateTime, updateUserId, specialExt1, specialExt2, ext1, ext2, ext3, ext4, ext5, ext6;
        private String ext7, ext8, ext9, ext10, uploadWay, cashierName, checkerName, invoicerName, lockFlag;
        private String taxRate, useingStatus, purAlreadyAmountWithoutTax, purAlreadyTaxAmount;
        private String purAlreadyAmountWithTax, printContentFlag, sellerInvoicePersonInfoId, purMachStatus;
        private String reciveUser;

        public String getSettlementId() { return settlementId; }
        public String getSellerPurchaserHasyKey() { return sellerPurchaserHasyKey; }
        public String getSettlementHaseKey() { return settlementHaseKey; }
        public String getSettlementNo() { return settlementNo; }
        public String getPoolId() { return poolId; }
        public String getRuleId() { return ruleId; }
        public String getSettlementPeriod() { return settlementPeriod; }
        public String getBusinessBillType() { return businessBillType; }
        public String getInvoiceType() { return invoiceType; }
        public String getAccordingRule() { return accordingRule; }
        public String getPredictInvoiceDate() { return predictInvoiceDate; }
        public String getSellerTenantCode() { return sellerTenantCode; }
        public String getSellerNoAr() { return sellerNoAr; }
        public String getSellerNo() { return sellerNo; }
        public String getSellerCode() { return sellerCode; }
        public String getSellerTaxNo() { return sellerTaxNo; }
        public String getSellerName() { return sellerName; }
        public String getSellerAddress() { return sellerAddress; }
        public String getSellerTel() { return sellerTel; }
        public String getSellerBankName() { return sellerBankName; }
        public String getSellerBankAccount() { return sellerBankAccount; }
        public String getPurchaserTenantCode() { return purchaserTenantCode; }
        public String getPurchaserNo() { return purchaserNo; }
        public String getPurchaserNoAr() { return purchaserNoAr; }
        public String getPurchaserCode() { return purchaserCode; }
        public String getPurchaserTaxNo() { return purchaserTaxNo; }
        public String getPurchaserName() { return purchaserName; }
        public String getPurchaserAddress() { return purchaserAddress; }
        public String getPurchaserTel() { return purchaserTel; }
        public String getPurchaserBankName() { return purchaserBankName; }
        public String getPurchaserBankAccount() { return purchaserBankAccount; }
        public String getPurchaserInvoiceInfoId() { return purchaserInvoiceInfoId; }
        public String getSellerInvoiceInfoId() { return sellerInvoiceInfoId; }
        public String getPerinvoiceAmountLimit() { return perinvoiceAmountLimit; }
        public String getOtherPlatAccount() { return otherPlatAccount; }
        public String getCustomBillType() { return customBillType; }
        public String getAmountWithoutTax() { return amountWithoutTax; }
        public String getTaxAmount() { return taxAmount; }
        public String getAmountWithTax() { return amountWithTax; }
        public String getCanMakeInvoiceAmountWithTax() { return canMakeInvoiceAmountWithTax; }
        public String getAlreadyInvoiceAmountWithTax() { return alreadyInvoiceAmountWithTax; }
        public String getAlreadyAuthAmountWithTax() { return alreadyAuthAmountWithTax; }
        public String getCanMakeInvoiceAmountWithoutTax() { return canMakeInvoiceAmountWithoutTax; }
        public String getAlreadyInvoiceAmountWithoutTax() { return alreadyInvoiceAmountWithoutTax; }
        public String getAlreadyAuthAmountWithoutTax() { return alreadyAuthAmountWithoutTax; }
        public String getCanMakeInvoiceTaxAmount() { return canMakeInvoiceTaxAmount; }
        public String getAlreadyInvoiceTaxAmount() { return alreadyInvoiceTaxAmount; }
        public String getAlreadyAuthTaxAmount() { return alreadyAuthTaxAmount; }
        public String getAlreadyPayTaxAmount() { return alreadyPayTaxAmount; }
        public String getAlreadyPayAmountWithoutTax() { return alreadyPayAmountWithoutTax; }
        public String getAlreadyPayAmountWihtTax() { return alreadyPayAmountWihtTax; }
        public String getAlreadyDeposeAmountWithTax() { return alreadyDeposeAmountWithTax; }
        public String getAlreadyRedAmountWithTax() { return alreadyRedAmountWithTax; }
        public String getDiscountWithoutTax() { return discountWithoutTax; }
        public String getDiscountTax() { return discountTax; }
        public String getDiscountWithTax() { return discountWithTax; }
        public String getRemark() { return remark; }
        public String getAppendRemark() { return appendRemark; }
        public String getPreInvoiceNums() { return preInvoiceNums; }
        public String getCanMakeInvoiceNums() { return canMakeInvoiceNums; }
        public String getInvoiceNums() { return invoiceNums; }
        public String getReceiveConfirmFlag() { return receiveConfirmFlag; }
        public String getUploadConfirmFlag() { return uploadConfirmFlag; }
        public String getStatus() { return status; }
        public String getOriginInvoiceNo() { return originInvoiceNo; }
        public String getOriginInvoiceCode() { return originInvoiceCode; }
        public String getRedNotificationNo() { return redNotificationNo; }
        public String getOrderNo() { return orderNo; }
        public String getContractNo() { return contractNo; }
        public String getSystemOrig() { return systemOrig; }
        public String getSalesBillNo() { return salesBillNo; }
        public String getIsNeedAuth() { return isNeedAuth; }
        public String getCooperateFlag() { return cooperateFlag; }
        public String getRequestSerialNo() { return requestSerialNo; }
        public String getPurchaserEmail() { return purchaserEmail; }
        public String getSalesBillNumber() { return salesBillNumber; }
        public String getMergedSalesItemNumber() { return mergedSalesItemNumber; }
        public String getLogisticsStatus() { return logisticsStatus; }
        public String getCreateTime() { return createTime; }
        public String getCreateUserId() { return createUserId; }
        public String getUpdateTime() { return updateTime; }
        public String getUpdateUserId() { return updateUserId; }
        public String getSpecialExt1() { return specialExt1; }
        public String getSpecialExt2() { return specialExt2; }
        public String getExt1() { return ext1; }
        public String getExt2() { return ext2; }
        public String getExt3() { return ext3; }
        public String getExt4() { return ext4; }
        public String getExt5() { return ext5; }
        public String getExt6() { return ext6; }
        public String getExt7() { return ext7; }
        public String getExt8() { return ext8; }
        public String getExt9() { return ext9; }
        public String getExt10() { return ext10; }
        public String getUploadWay() { return uploadWay; }
        public String getCashierName() { return cashierName; }
        public String getCheckerName() { return checkerName; }
        public String getInvoicerName() { return invoicerName; }
        public String getLockFlag() { return lockFlag; }
        public String getTaxRate() { return taxRate; }
        public String getUseingStatus() { return useingStatus; }
        public String getPurAlreadyAmountWithoutTax() { return purAlreadyAmountWithoutTax; }
        public String getPurAlreadyTaxAmount() { return purAlreadyTaxAmount; }
        public String getPurAlreadyAmountWithTax() { return purAlreadyAmountWithTax; }
        public String getPrintContentFlag() { return printContentFlag; }
        public String getSellerInvoicePersonInfoId() { return sellerInvoicePersonInfoId; }
        public String getPurMachStatus() { return purMachStatus; }
        public String getReciveUser() { return reciveUser; }
    }

    /**
     * 结算单明细
     */
    public static class SettlementItemsBean {

        private String settlementItemId, settlementId, settlementItemNo, settlementNo, settlementMethod;
        private String acctPeriod, transportMethod, invoiceGoodsCounterparts, contractNo, orderNo;
        private String commFmlyDesc, commDesc, categoryDesc, itemCode, itemName, itemSpec, quantity;
        private String quantityUnit, priceMethod, taxRate, unitPrice, amountWithoutTax, taxAmount;
        private String amountWithTax, discountWithoutTax, discountTax, discountWithTax;
        private String discountBillWithoutTax, discountBillTax, discountBillWithTax, deductions;
        private String alreadyMakeNums, alreadyMakeQuantity, alreadyMakeAmountWithoutTax;
        private String alreadyMakeTaxAmount, alreadyMakeAmountWithTax, alreadyMakeDiscountWithoutTax;
        private String alreadyMakeDiscountTax, alreadyMakeDiscountWithTax, alreadyMakeDiscountBillWithoutTax;
        private String alreadyMakeDiscountBillTax, alreadyMakeDiscountBillWithTax, alreadyMakeTaxDedunction;
        private String leftQuantity, leftAmountWithoutTax, leftTaxAmount, leftAmountWithTax;
        private String leftDiscountWithoutTax, leftDiscountTax, leftDiscountWithTax, leftTaxDedunction;
        private String remark, status, orderDetailNo, contractDetailNo, taxPre, taxPreCon, zeroTax;
        private String taxDedunction, extRemark, goodsNoVer, taxConvertCode, goodsTaxNo, standardItemName;
        private String itemNameFlag, origGoodsTaxNo, createTime, createUserId, updateTime, updateUserId;
        private String itemShortName, isPrintContentFlag, itemTypeCode, splitCode;

        public String getSettlementItemId() { return settlementItemId; }
        public String getSettlementId() { return settlementId; }
        public String getSettlementItemNo() { return settlementItemNo; }
        public String getSettlementNo() { return settlementNo; }
        public String getSettlementMethod() { return settlementMethod; }
        public String getAcctPeriod() { return acctPeriod; }
        public String getTransportMethod() { return transportMethod; }
        public String getInvoiceGoodsCounterparts() { return invoiceGoodsCounterparts; }
        public String getContractNo() { return contractNo; }
        public String getOrderNo() { return orderNo; }
        public String getCommFmlyDesc() { return commFmlyDesc; }
        public String getCommDesc() { return commDesc; }
        public String getCategoryDesc() { return categoryDesc; }
        public String getItemCode() { return itemCode; }
        public String getItemName() { return itemName; }
        public String getItemSpec() { return itemSpec; }
        public String getQuantity() { return quantity; }
        public String getQuantityUnit() { return quantityUnit; }
        public String getPriceMethod() { return priceMethod; }
        public String getTaxRate() { return taxRate; }
        public String getUnitPrice() { return unitPrice; }
        public String getAmountWithoutTax() { return amountWithoutTax; }
        public String getTaxAmount() { return taxAmount; }
        public String getAmountWithTax() { return amountWithTax; }
        public String getDiscountWithoutTax() { return discountWithoutTax; }
        public String getDiscountTax() { return discountTax; }
        public String getDiscountWithTax() { return discountWithTax; }
        public String getDiscountBillWithoutTax() { return discountBillWithoutTax; }
        public String getDiscountBillTax() { return discountBillTax; }
        public String getDiscountBillWithTax() { return discountBillWithTax; }
        public String getDeductions() { return deductions; }
        public String getAlreadyMakeNums() { return alreadyMakeNums; }
        public String getAlreadyMakeQuantity() { return alreadyMakeQuantity; }
        public String getAlreadyMakeAmountWithoutTax() { return alreadyMakeAmountWithoutTax; }
        public String getAlreadyMakeTaxAmount() { return alreadyMakeTaxAmount; }
        public String getAlreadyMakeAmountWithTax() { return alreadyMakeAmountWithTax; }
        public String getAlreadyMakeDiscountWithoutTax() { return alreadyMakeDiscountWithoutTax; }
        public String getAlreadyMakeDiscountTax() { return alreadyMakeDiscountTax; }
        public String getAlreadyMakeDiscountWithTax() { return alreadyMakeDiscountWithTax; }
        public String getAlreadyMakeDiscountBillWithoutTax() { return alreadyMakeDiscountBillWithoutTax; }
        public String getAlreadyMakeDiscountBillTax() { return alreadyMakeDiscountBillTax; }
        public String getAlreadyMakeDiscountBillWithTax() { return alreadyMakeDiscountBillWithTax; }
        public String getAlreadyMakeTaxDedunction() { return alreadyMakeTaxDedunction; }
        public String getLeftQuantity() { return leftQuantity; }
        public String getLeftAmountWithoutTax() { return leftAmountWithoutTax; }
        public String getLeftTaxAmount() { return leftTaxAmount; }
        public String getLeftAmountWithTax() { return leftAmountWithTax; }
        public String getLeftDiscountWithoutTax() { return leftDiscountWithoutTax; }
        public String getLeftDiscountTax() { return leftDiscountTax; }
        public String getLeftDiscountWithTax() { return leftDiscountWithTax; }
        public String getLeftTaxDedunction() { return leftTaxDedunction; }
        public String getRemark() { return remark; }
        public String getStatus() { return status; }
        public String getOrderDetailNo() { return orderDetailNo; }
        public String getContractDetailNo() { return contractDetailNo; }
        public String getTaxPre() { return taxPre; }
        public String getTaxPreCon() { return taxPreCon; }
        public String getZeroTax() { return zeroTax; }
        public String getTaxDedunction() { return taxDedunction; }
        public String getExtRemark() { return extRemark; }
        public String getGoodsNoVer() { return goodsNoVer; }
        public String getTaxConvertCode() { return taxConvertCode; }
        public String getGoodsTaxNo() { return goodsTaxNo; }
        public String getStandardItemName() { return standardItemName; }
        public String getItemNameFlag() { return itemNameFlag; }
        public String getOrigGoodsTaxNo() { return origGoodsTaxNo; }
        public String getCreateTime() { return createTime; }
        public String getCreateUserId() { return createUserId; }
        public String getUpdateTime() { return updateTime; }
        public String getUpdateUserId() { return updateUserId; }
        public String getItemShortName() { return itemShortName; }
        public String getIsPrintContentFlag() { return isPrintContentFlag; }
        public String getItemTypeCode() { return itemTypeCode; }
        public String getSplitCode() { return splitCode; }
    }
}
