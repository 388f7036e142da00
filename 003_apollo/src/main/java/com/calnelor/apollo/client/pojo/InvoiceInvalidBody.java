package com.calnelor.apollo.client.pojo;

import lombok.Data;

/**
 * 发票作废申请
 */
@Data
public class InvoiceInvalidBody {
    private String invoiceNo;
    private String invoiceCode;
    private String settlementNo;
    private String invalidateFlag;
    private String userId;
    private String remark;
    private String systemOrigin;
}
