/*
 * Offers two sales bill upload endpoints, each logging its request and passing it to the upload
 * service, whose result is returned unchanged. One takes a single bill request, the other an async
 * request holding a list of business orders. Both use the billUpload Ssdp name and property keys,
 * so they share the same success and failure codes.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.SalesBillAsyncRequest;
import com.calnelor.local.crc.openapi.domain.SalesBillRequest;
import com.calnelor.local.crc.openapi.service.SalesBillUploadService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class SalesBillUploadController {

    private static final Logger log = LoggerFactory.getLogger(SalesBillUploadController.class);

    /**
     * Ssdp name shared by both endpoints.
     */
    public static final String SSDP_BILL_UPLOAD = "billUpload";

    @Autowired
    private SalesBillUploadService salesBillUploadService;

    /**
     * The log label is the sales bill number read from the request's salesBillMain object.
     */
    @PostMapping("/billUpload")
    @Ssdp(name = SSDP_BILL_UPLOAD,
            failureCode = "${local.servlet.ssdp.billUpload.failureCode}",
            failureDesc = "${local.servlet.ssdp.billUpload.failureDesc}",
            successCode = "${local.servlet.ssdp.billUpload.successCode}",
            successDesc = "${local.servlet.ssdp.billUpload.successDesc}")
    @ApiLog(value = "业务单上传@#{#p0.salesBillMain.salesbillNo}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}") //自定义日志内容
    public XResult billUpload(@SsdpParam @RequestBody SalesBillRequest salesBillRequest) {
        log.info("billUpload param:{}", JSON.toJSONString(salesBillRequest));
        return salesBillUploadService.billUpload(salesBillRequest);
    }

    /**
     * The log label uses SpEL projection to collect the bizOrderNo of every element in
     * bizOrderUploadData, so one entry lists all the order numbers.
     */
    @PostMapping("/billUploadAsync")
    @Ssdp(name = SSDP_BILL_UPLOAD,
            failureCode = "${local.servlet.ssdp.billUpload.failureCode}",
            failureDesc = "${local.servlet.ssdp.billUpload.failureDesc}",
            successCode = "${local.servlet.ssdp.billUpload.successCode}",
            successDesc = "${local.servlet.ssdp.billUpload.successDesc}")
    @ApiLog(value = "业务单同步上传@#{#p0.bizOrderUploadData.![bizOrderNo]}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}") //自定义日志内容
    public XResult billUploadAsync(@SsdpParam @RequestBody SalesBillAsyncRequest salesBillRequest) {
        // The controller checks nothing itself, and all checking of the request is left to the
        // service.
        log.info("billUploadAsync param:{}", JSON.toJSONString(salesBillRequest));
        return salesBillUploadService.billUploadAsync(salesBillRequest);
    }

}
