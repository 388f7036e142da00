/*
 * Exposes a "list" POST endpoint that passes raw JSON query parameters to the query service and
 * returns its result as is. Unlike the other controllers it has no ApiLog annotation, only an info
 * log of the parameters.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.service.PurQueryInvoiceService;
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
public class PurQueryInvoiceController {

    private static final Logger log = LoggerFactory.getLogger(PurQueryInvoiceController.class);

    @Autowired
    private PurQueryInvoiceService queryInvoiceService;

    /**
     * The mapped path has no leading slash, and its codes come from the common Ssdp property keys.
     */
    @PostMapping("list")
    @Ssdp(name = "invoiceList",
            failureCode = "${local.servlet.ssdp.common.failureCode}",
            failureDesc = "${local.servlet.ssdp.common.failureDesc}",
            successCode = "${local.servlet.ssdp.common.successCode}",
            successDesc = "${local.servlet.ssdp.common.successDesc}")
    public XResult queryInvoice(@SsdpParam @RequestBody JSONObject params){
        log.info("queryInvoice params：{}", params.toJSONString());
        return queryInvoiceService.queryInvoice(params);
    }

}
