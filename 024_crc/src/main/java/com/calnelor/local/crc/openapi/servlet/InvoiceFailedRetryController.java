/*
 * Exposes one POST endpoint that passes a retry request for failed invoice issuing to the retry
 * service and returns its result unchanged. The request is keyed by business order number, and
 * that number also labels the API log entry.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceFailedRetryRequest;
import com.calnelor.local.crc.openapi.service.InvoiceFailedRetryService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 发票开具失败重试相关接口
 */
@RestController
@RequestMapping("${local.servlet.path}")
public class InvoiceFailedRetryController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceFailedRetryController.class);

    @Autowired
    private InvoiceFailedRetryService invoiceFailedRetryService;

    /**
     * The Ssdp name is written inline here, and its codes come from retryByBusinessNo property
     * keys. The controller neither checks nor logs the request itself, so any check of the
     * business number happens in the service.
     */
    @PostMapping("/retryByBusinessNo")
    @Ssdp(name = "retryByBusinessNo",
            failureCode = "${local.servlet.ssdp.retryByBusinessNo.failureCode}",
            failureDesc = "${local.servlet.ssdp.retryByBusinessNo.failureDesc}",
            successCode = "${local.servlet.ssdp.retryByBusinessNo.successCode}",
            successDesc = "${local.servlet.ssdp.retryByBusinessNo.successDesc}")
    @ApiLog(value = "发票开具失败重试@#{#p0.bizOrderNo}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult retryByBusinessNo(@SsdpParam @RequestBody InvoiceFailedRetryRequest invoiceFailedRetryRequest) {
        return invoiceFailedRetryService.retryByBusinessNo(invoiceFailedRetryRequest);
    }

}
