package com.calnelor.apollo.client.pojo;

import lombok.Data;

/**
 * 业务处理完毕结果
 */
@Data
public class BusinessProcessResultBody {
    private String invoiceNo;
    private String invoiceCode;
    private String requestNo;
    private String code;
    private String msg;
}
