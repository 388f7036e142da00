package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结算单上传日志(含报文)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SettlementUploadLoggerWithBLOBs extends SettlementUploadLogger {
    private String message;
    private String zkhMessage;
}
