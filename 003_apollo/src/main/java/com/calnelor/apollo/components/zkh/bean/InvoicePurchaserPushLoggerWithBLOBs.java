package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 进项发票协同下发日志(含报文)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class InvoicePurchaserPushLoggerWithBLOBs extends InvoicePurchaserPushLogger {
    private String message;
    private String zkhMessage;
}
