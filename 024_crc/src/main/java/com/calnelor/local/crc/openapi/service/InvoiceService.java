/*
 * Single-method contract that submits an InvoiceRedRequest and returns the outcome as an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceRedRequest;

public interface InvoiceService {


    XResult invoiceRedRequest(InvoiceRedRequest redRequest);
}
