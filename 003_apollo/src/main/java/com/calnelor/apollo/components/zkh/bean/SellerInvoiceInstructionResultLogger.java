package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 作废协同下发日志
 */
@Data
public class SellerInvoiceInstructionResultLogger {
    private Integer id;
    private String settlementNo;
    private String invoiceNo;
    private String invoiceCode;
    private String createTime;
    private String invalidateFlag;
}
