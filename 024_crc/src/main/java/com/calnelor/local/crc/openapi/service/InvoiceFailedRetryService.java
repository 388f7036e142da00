/*
 * Single method: the business number to retry by comes inside an InvoiceFailedRetryRequest, and
 * the outcome returns as an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceFailedRetryRequest;

/**
 * 功能描述: 发票失败重试服务接口
 */
public interface InvoiceFailedRetryService {

    XResult retryByBusinessNo(InvoiceFailedRetryRequest invoiceFailedRetryRequest);

}
