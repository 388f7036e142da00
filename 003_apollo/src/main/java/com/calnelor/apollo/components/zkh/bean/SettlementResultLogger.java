package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 结算单反馈日志
 */
@Data
public class SettlementResultLogger {
    private Integer id;
    private String status;
    private String sendStatus;
    private String createTime;
    private String settlementNo;
    private String requestNo;
    private String ext1;
    private String ext2;
}
