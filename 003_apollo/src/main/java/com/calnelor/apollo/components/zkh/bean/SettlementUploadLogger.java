package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;

/**
 * 结算单上传日志
 */
@Data
public class SettlementUploadLogger {
    private Integer id;
    private String requestNo;
    private String settlementNo;
    private String createTime;
    private String sendStatus;
    private String yjkp;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
}
