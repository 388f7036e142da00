package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 作废请求日志
 */
@Data
public class InvoiceInvalidLogger {
    private Integer id;
    private String requestNo;
    private String settlementNo;
    private String invoiceNo;
    private String invoiceCode;
    private String createTime;
    private String sendStatus;
}
