package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 销项发票协同下发日志(含报文)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SellerInvoicePushLoggerWithBLOBs extends SellerInvoicePushLogger {
    private String message;
    private String zkhMessage;
}
