package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结算单反馈日志(含报文)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SettlementResultLoggerWithBLOBs extends SettlementResultLogger {
    private String message;
    private String zkhMessage;
}
