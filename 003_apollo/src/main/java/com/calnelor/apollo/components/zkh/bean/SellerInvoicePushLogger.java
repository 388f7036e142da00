package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 销项发票协同下发日志
 */
@Data
public class SellerInvoicePushLogger {
    private Integer id;
    private String settlementNo;
    private String status;
    private String invoiceNo;
    private String invoiceCode;
    private String createTime;
    private String ext1;
    private String sendStatus;
}
