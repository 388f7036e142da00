package com.calnelor.apollo.client.pojo;

import lombok.Data;

/**
 * 结算单作废
 */
@Data
public class SettlementZFBody {
    private String businessBillType;
    private String invoiceType;
    private String settlementNo;
    private String status;
}
