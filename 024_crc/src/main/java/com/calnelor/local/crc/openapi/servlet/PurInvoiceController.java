/*
 * Handles invoice red requests. A blank invoice number is rejected with code "-1". Otherwise the
 * invoice service is called and its result is turned into a code and message: "1" with the service
 * message on success. On failure it uses the first entry of the result's errors array, or a plain
 * failure when that array is missing or empty.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceRedRequest;
import com.calnelor.local.crc.openapi.service.InvoiceService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 进项发票相关接口
 */
@RestController
@RequestMapping("${local.servlet.path}")
class PurInvoiceController {

    private static final Logger log = LoggerFactory.getLogger(PurInvoiceController.class);

    /**
     * Name given to the Ssdp annotation of this endpoint.
     */
    public static final String SSDP_INVOICE_RED_REQUEST = "invoiceRedRequest";

    @Autowired
    private InvoiceService invoiceService;

    @PostMapping("/invoiceRed")
    @Ssdp(name = SSDP_INVOICE_RED_REQUEST,
            failureCode = "${local.servlet.ssdp.invoiceRedRequest.failureCode}",
            failureDesc = "${local.servlet.ssdp.invoiceRedRequest.failureDesc}",
            successCode = "${local.servlet.ssdp.invoiceRedRequest.successCode}",
            successDesc = "${local.servlet.ssdp.invoiceRedRequest.successDesc}")
    @ApiLog(value = "invoiceRedRequest@#{#p0.invoiceNo}")
    public XResult invoiceRedRequest(@SsdpParam @RequestBody InvoiceRedRequest requestData) {
        log.info("verifyRequest param:{}", JSON.toJSONString(requestData));
        // isBlank rejects a null, empty or whitespace-only invoice number before the service is
        // called.
        if(StringUtils.isBlank(requestData.getInvoiceNo())){
            return XResult.of("-1", "发票代码不能为空");
        }
        XResult xResult = invoiceService.invoiceRedRequest(requestData);
        if(xResult.isOk()){
            // Only the service's message is kept, under the fixed code "1".
            return XResult.of("1", xResult.getMsg());
        }
        // The failed result is read as JSON, and its error details are expected under the "errors"
        // key.
        JSONArray errors = xResult.getJSONArray("errors");
        if(Objects.isNull(errors) || errors.isEmpty()){
            return XResult.fail();
        }
        // Only the first error is returned. For errors [{code E1, message m1}, {code E2, message
        // m2}], the response is E1 with m1.
        return XResult.of(errors.getJSONObject(0).getString("code"),
                        errors.getJSONObject(0).getString("message"));
    }

}
