package com.calnelor.apollo.client.pojo;

import lombok.Data;

/**
 * 修改第三方状态
 */
@Data
public class BusinessProcessBody {
    private String invoiceCode;
    private String invoiceNo;
    private String tpStatus;
}
