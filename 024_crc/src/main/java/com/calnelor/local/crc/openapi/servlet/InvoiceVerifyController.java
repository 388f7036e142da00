/*
 * Takes an invoice verification request as raw JSON and passes it to the verify service, whose
 * result is returned as is. Callers may send the invoice fields either bare or wrapped under an
 * invoiceData key. The controller unwraps the wrapped form so that the service receives the same
 * shape in both cases.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.service.InvoiceVerifyService;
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
 * 发票验真相关接口
 */
@RestController
@RequestMapping("${local.servlet.path}")
class InvoiceVerifyController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceVerifyController.class);

    /**
     * Name given to the Ssdp annotation of this endpoint.
     */
    public static final String SSDP_VERIFY_REQUEST = "verifyRequest";

    @Autowired
    private InvoiceVerifyService invoiceVerifyService;

    /**
     * The log label reads the code and number from under invoiceData, so it is built from the
     * wrapped form of the request.
     */
    @PostMapping("/verifyRequest")
    @Ssdp(name = SSDP_VERIFY_REQUEST,
            failureCode = "${local.servlet.ssdp.verifyRequest.failureCode}",
            failureDesc = "${local.servlet.ssdp.verifyRequest.failureDesc}",
            successCode = "${local.servlet.ssdp.verifyRequest.successCode}",
            successDesc = "${local.servlet.ssdp.verifyRequest.successDesc}")
    @ApiLog(value = "verifyRequest@#{#p0[invoiceData][invoiceCode]+'_'+#p0[invoiceData][invoiceNo]}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}") //自定义日志内容
    public XResult verifyRequest(@SsdpParam @RequestBody JSONObject requestData) {
        log.info("verifyRequest param:{}", JSON.toJSONString(requestData));
        // For example, {"invoiceData":{...}} is reduced to the inner object, while a bare invoice
        // object is passed on unchanged.
        if(requestData.containsKey("invoiceData")){
            requestData = requestData.getJSONObject("invoiceData");
        }
        return invoiceVerifyService.verifyRequest(requestData);
    }

}
