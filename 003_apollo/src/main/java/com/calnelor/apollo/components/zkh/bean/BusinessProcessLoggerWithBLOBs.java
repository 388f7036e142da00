package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务处理完毕日志(含报文)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BusinessProcessLoggerWithBLOBs extends BusinessProcessLogger {
    private String message;
    private String zkhMessage;
}
