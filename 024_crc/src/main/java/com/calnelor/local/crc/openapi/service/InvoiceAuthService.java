/*
 * Single-method contract that checks an InvoiceAuthRequest and reports the outcome as an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;

public interface InvoiceAuthService {

    XResult authCheck(InvoiceAuthRequest invoiceAuthRequest);
}
