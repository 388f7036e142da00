/*
 * Carries the outcome of one verification task: a numeric code, a message and identifiers, plus
 * the main invoice, its detail lines and attached images.
 */
package com.calnelor.local.crc.feedback.domain;

import lombok.Data;

import java.util.List;

@Data
public class InvoiceVerifyResult {

    private int code;
    private String taskId;
    private String message;
    private String serialNo;
    private String tenantCode;

    private InvoiceVerifyMain invoiceMain;
    private List<InvoiceVerifyDetail> invoiceDetails;
    private List<AttachImages> attachImages;

}
