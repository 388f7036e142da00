/*
 * Holds one purchaser invoice as plain data: a header object plus a list of line items, with no
 * logic beyond what Lombok's @Data generates. The two nested classes are static, so they can be
 * built and filled on their own and then set on the outer object. Nearly all string fields start
 * as "", so an unset value reads as an empty string rather than null; cargoCode and the two outer
 * fields are the exceptions and start as null.
 */
package com.calnelor.apollo.components.zkh.controller;

import java.util.List;

import lombok.Data;

@Data
public class PurchaserInvoiceMainPOJO {
    /**
     * Starts as null, so a newly constructed object has no header until one is set.
     */
    private PurchaserInvoiceMain purchaserInvoiceMain;
    /**
     * Starts as null rather than an empty list, so code that iterates the line items must check
     * for null first.
     */
    private List<PurchaserInvoiceDetails> purchaserInvoiceDetails;

    @Data
    public static class PurchaserInvoiceMain{
        private String customizeRemark3 = "";
        private String retreatStatus = "";
//    扫描时间
        private String scanTime = "";
        private String sellerAddress = "";
        private String settlementMatchStatus = "";
        private String pdfPath = "";
        private String scanBatchNo = "";
        private String customizeRemark1 = "";
        private String vehicleType = "";
        private String redFlag = "";
        private String customizeRemark2 = "";

        private String engineNo = "";
        private String taxFlag = "";
        private String settlementNo = "";
        private String machineCode = "";
        private String maxCapacity = "";
        private String frozenTime = "";
        private String invoiceCode = "";

        private String diffStatus = "";
        private String sellerTaxNo = "";
        private String purchaserId = "";
        private String productionArea = "";

        private String purchaserTaxNo = "";

        private String exceptionFlag = "";
        private String scanInvoiceImageUrl = "";

        private String status = "";

        private String retreatRemark = "";
        private String scanUserID = "";
        private String sellerName = "";
        private String purchaserAddress = "";
        private String authExceptionReason = "";
        /**
         * Lombok keeps the capitalisation after the first letter, so the accessors are
         * getInvoiceID and setInvoiceID; scanUserID on the line above follows the same pattern.
         */
        private String invoiceID = "";
        private String tonnage = "";
        private String originInvoiceCode = "";
        private String cashierName = "";
        /**
         * Amounts are kept as text with no format check here, so callers must parse them before
         * doing arithmetic and handle the "" default.
         */
        private String amountWithoutTax = "";
        private String scanInfoStatus = "";

        private String authStatus = "";
        private String authFlag = "";
        private String taxFlagRemark = "";
        /**
         * Lombok capitalises only the first letter, and it already is one, so the accessors are
         * getEXT1 and setEXT1; EXT2 and EXT3 follow the same pattern.
         */
        private String EXT1 = "";
        private String EXT2 = "";
        private String EXT3 = "";
        /**
         * 原始发票号码
         */
        private String originInvoiceNo = "";
        private String sellerBankAccount = "";
        private String chargeTaxAuthorityCode = "";
        private String auditStatus = "";
        private String scanDeductionImageUrl = "";
        private String purchaserBankAccount = "";
        private String scanOrder = "";
        private String taxDeclarationPeriod = "";
        private String certificationNo = "";
        private String purchaserNo = "";
        private String purchaserBankInfo = "";
        private String sellerBankInfo = "";
        private String commodityInspectionNo = "";
        private String chargeTaxAuthorityName = "";
        private String invoiceOrig = "";
        private String cipherText = "";
        private String sellerAddrTel = "";
        private String taxPaidProof = "";
        private String taxBureauOpenType = "";
        private String invoiceType = "";

        private String invoiceNo = "";
        private String frozenUserName = "";
        private String authRequestUserName = "";
        private String purchaserName = "";
        private String purchaserBankName = "";
        private String checkCode = "";

        private String taxRate = "";
        private String vehicleNo = "";
        private String diffTaxAmountFlag = "";
        private String taxInfoStatus = "";
        private String frozenStatus = "";
        private String checkerName = "";
        private String paperDrewDate = "";

        private String taxAmount = "";
        private String sellerBankName = "";
        private String invoicerName = "";
        private String frozenRemark = "";
        private String sellerNo = "";
        private String authUse = "";
        private String remark = "";

        private String tenantCode = "";
        private String authTime = "";
        private String vehicleBrand = "";
        private String redNotificationNo = "";
        private String invoiceTag = "";
        private String sellerTel = "";
        private String authRoute = "";
        private String effectiveTaxAmount = "";
        private String saleListFileFlag = "";

        private String originSettlementNo = "";
        private String purchaserTel = "";
        private String sellerInfoStatus = "";
        private String importCertificateNo = "";
        private String purchaserAddrTel = "";
        private String amountWithTax = "";
        private String logisticsStatus = "";
    }

    @Data
    public static class PurchaserInvoiceDetails{
        private String unitPrice = "";
        private String amountWithoutTax = "";
        private String itemSpec = "";
        private String goodsTaxNo = "";
        private String quantity = "";
        /**
         * Unlike every other field in this class it has no initializer, so it stays null until
         * set; null checks are needed here.
         */
        private String cargoCode;
        private String quantityUnit = "";
        private String type = "";

        private String taxRate = "";
        private String licensePlateNum = "";
        private String cargoName = "";
        private String currentDateEnd = "";
        private String currentDateStart = "";

        /**
         * Like the header amounts, this and amountWithTax are text; converting "" to a number will
         * fail, so check for empty values before parsing.
         */
        private String taxAmount = "";
        private String amountWithTax = "";
    }

}
