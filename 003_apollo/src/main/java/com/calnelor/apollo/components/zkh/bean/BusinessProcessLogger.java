package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 业务处理完毕日志
 */
@Data
public class BusinessProcessLogger {
    private Integer id;
    private String invoiceCode;
    private String invoiceNo;
    private String requestNo;
    private String code;
    private String createTime;
    private String sendStatus;
}
