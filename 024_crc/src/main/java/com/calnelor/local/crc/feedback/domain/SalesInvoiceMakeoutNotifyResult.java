/*
 * Lombok-generated accessors carry one invoice header together with its detail lines, its links to
 * sales bill items, and the sales or refund bills involved.
 */
package com.calnelor.local.crc.feedback.domain;

import lombok.Data;

import java.util.List;

@Data
public class SalesInvoiceMakeoutNotifyResult {
    /**
     * 发票主表
     */
    private SalesInvoiceMain invoiceMain;
    /**
     * 发票明细表
     */
    private List<SalesInvoiceDetails> invoiceDetails;
    /**
     * 发票与销售账单关系表
     */
    private List<SalesInvoiceRelation> relationList;
    /**
     * 销售单或退票单
     */
    private List<SalesInvoiceBill> salesBills;
}
