/*
 * Sends red-invoice requests to the configured invoiceRed path through the inherited
 * normalLoginService.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceRedRequest;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.InvoiceService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 业务单发票处理接口.
 */
@Service
public class InvoiceServiceImpl extends XRestClientSupport implements InvoiceService {

    @Value("${openapi.services.paths.invoiceRed}")
    private String invoiceRedUri;

    @Override
    public XResult invoiceRedRequest(InvoiceRedRequest requestData) {
        // The request's source value is passed as the first argument, which selects the login
        // context for the call.
        return normalLoginService.sendRequest(requestData.getSource(),invoiceRedUri,requestData);
    }
}
