package com.calnelor.apollo.client.pojo;

import lombok.Data;

/**
 * 结算单反馈
 */
@Data
public class SettlementResultBody {
    private String settlementNo;
    private String status;
    private String result;
    private String resultMsg;
    private String invoiceNo;
    private String invoiceCode;
    private String requestNo;
}
