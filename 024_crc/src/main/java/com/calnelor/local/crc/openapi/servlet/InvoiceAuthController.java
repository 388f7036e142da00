/*
 * Records invoice check-authentication results. Each request item goes to the auth service one at
 * a time. The invoice code, invoice number and message of every item whose result is not ok are
 * gathered into an error list. The response is ok when the list stays empty, and otherwise a
 * failure carrying that list.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 发票认证相关接口
 */
@RestController
@RequestMapping("${local.servlet.path}")
public class InvoiceAuthController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceAuthController.class);

    /**
     * Name given to the Ssdp annotation of the authCheck endpoint.
     */
    public static final String SSDP_AUTH_CHECK = "authCheck";

    @Autowired
    private InvoiceAuthService authService;

    /**
     * 发票勾选认证信息回填接口
     */
    @PostMapping("/authCheck")
    @Ssdp(name = SSDP_AUTH_CHECK,
            failureCode = "${local.servlet.ssdp.authCheck.failureCode}",
            failureDesc = "${local.servlet.ssdp.authCheck.failureDesc}",
            successCode = "${local.servlet.ssdp.authCheck.successCode}",
            successDesc = "${local.servlet.ssdp.authCheck.successDesc}")
    @ApiLog(value = "认证勾选",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}") //自定义日志内容
    public XResult authCheck(@SsdpParam @RequestBody List<InvoiceAuthRequest> authCheckRequest) {
        log.info("authCheck param:{}", JSON.toJSONString(authCheckRequest));
        JSONArray errors = new JSONArray();
        // A failed item does not stop the loop. An empty request list calls nothing and returns
        // ok.
        for (InvoiceAuthRequest request : authCheckRequest) {
            XResult xResult = authService.authCheck(request);
            if(!xResult.isOk()){
                errors.add(new JSONObject()
                            .fluentPut("invoiceCode", request.getInvoiceCode())
                            .fluentPut("invoiceNo", request.getInvoiceNo())
                            .fluentPut("message", xResult.getMsg()));
            }
        }
        // Two items with the first failing give a failure whose data holds one entry with that
        // invoice's code, number and the service message.
        return errors.isEmpty() ? XResult.ok() : XResult.fail().setData(errors);
    }

}
