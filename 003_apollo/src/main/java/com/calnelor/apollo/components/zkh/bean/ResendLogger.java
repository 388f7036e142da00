package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 回执日志
 */
@Data
public class ResendLogger {
    private Integer id;
    private String interfaceType;
    private String message;
    private String receive;
    private String send;
    private String status;
    private String createTime;
    private String requestNo;
}
