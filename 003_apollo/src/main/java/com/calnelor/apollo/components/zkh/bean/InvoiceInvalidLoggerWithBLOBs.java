package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 作废请求日志(含报文)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class InvoiceInvalidLoggerWithBLOBs extends InvoiceInvalidLogger {
    private String message;
    private String zkhMessage;
}
