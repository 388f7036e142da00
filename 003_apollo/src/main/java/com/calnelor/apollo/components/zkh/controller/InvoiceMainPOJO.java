/*
 * Holds one invoice as plain data: a header record with buyer, seller, amount and status fields,
 * and a list of line items. Lombok generates the accessors, equality and string output, and every
 * value is kept as text.
 */
package com.calnelor.apollo.components.zkh.controller;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class InvoiceMainPOJO {
    /**
     * Header record; each field starts as "", so a field that is never set reads as an empty
     * string, not null.
     */
    @Data
    @ToString
    public static class InvoiceMain {
        private String invoiceCode = "";
        private String invoiceNo = "";
        private String invoiceType = "";
        private String purchaserTaxNo = "";
        private String purchaserName = "";
        private String purchaserAddrTel = "";
        private String purchaserBankInfo = "";
        private String sellerTaxNo = "";
        private String sellerName = "";
        private String sellerAddrTel = "";
        private String sellerBankInfo = "";
        private String paperDrewDate = "";
        private String amountWithoutTax = ""; // 不含税金额
        private String taxAmount = "";
        private String amountWithTax = ""; // 含税金额
        private String checkCode = "";
        private String machineCode = "";
        private String remark = "";
        private String status = "";
        private String redFlag = "";
        private String ctStatus = "";
        private String cpyStatus = "";
        private String checkNumber = "";
        private String checkTime = "";
        private String goodsListFlag = "";
        private String dqCode = "";
        private String dqName = "";
        private String ofdDownloadUrl = "";
        private String pdfDownloadUrl = "";
        private String ofdPreviewUrl = "";
        private String ofdImageUrl = "";
    }

    /**
     * One line item, with the same "" defaults; quantity, price and rate are text, so any
     * arithmetic must parse them first.
     */
    @Data
    @ToString
    public static class InvoiceDetails {
        private String cargoName = "";
        private String itemSpec = "";
        private String quantityUnit = ""; // 单位
        private String quantity = "";
        private String taxRate = ""; // 税率
        private String zeroTax = ""; // 是否零税率
        private String unitPrice = "";
        private String amountWithoutTax = ""; // 不含税金额
        private String taxAmount = ""; //  税额
        private String amountWithTax = ""; // 含税金额
    }

    /**
     * Unlike the nested fields, this starts as null until it is assigned.
     */
    private InvoiceMain invoiceMain;
    /**
     * Holds zero or more line items; it is also null until set.
     */
    private List<InvoiceDetails> invoiceDetails;
}
