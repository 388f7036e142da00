package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 进项发票协同下发日志
 */
@Data
public class InvoicePurchaserPushLogger {
    private Integer id;
    private String invoiceNo;
    private String invoiceCode;
    private String createTime;
    private String sendStatus;
    private String requestNo;
}
