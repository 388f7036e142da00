package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 作废协同下发日志(含报文)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SellerInvoiceInstructionResultLoggerWithBLOBs extends SellerInvoiceInstructionResultLogger {
    private String message;
    private String zkhMessage;
}
