/*
 * Backfills custom-field data on invoices. Each request item goes to the update service in turn.
 * Every item whose result is not ok is collected with its invoice code, invoice number, field type
 * and the service's message. The response is ok when no item failed, and otherwise a failure whose
 * data is the list of failed items.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;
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
 * 自定义字段接口
 */
@RestController
@RequestMapping("${local.servlet.path}")
public class CustomFieldController {

    private static final Logger log = LoggerFactory.getLogger(CustomFieldController.class);

    /**
     * Name given to the Ssdp annotation of this endpoint.
     */
    public static final String SSDP_UPDATE_CUSTOM_FIELD = "updateCustomField";

    @Autowired
    private CustomFieldUpdateService customFieldUpdateService;

    /**
     * 回填发票自定义字段数据，返回失败条目
     */
    @PostMapping("/updateCustomField")
    @Ssdp(name = SSDP_UPDATE_CUSTOM_FIELD,
            failureCode = "${local.servlet.ssdp.updateCustomField.failureCode}",
            failureDesc = "${local.servlet.ssdp.updateCustomField.failureDesc}",
            successCode = "${local.servlet.ssdp.updateCustomField.successCode}",
            successDesc = "${local.servlet.ssdp.updateCustomField.successDesc}")
    @ApiLog(value = "updateCustomField",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}") //自定义日志内容
    public XResult updateCustomField(@SsdpParam @RequestBody List<CustomFieldRequest> customFieldRequest) {
        log.info("updateCustomField param:{}", JSON.toJSONString(customFieldRequest));
        // Sized to the request count, which is the largest number of failures possible.
        JSONArray errors = new JSONArray(customFieldRequest.size());
        // A failed item does not stop the loop, so the service is called for every item.
        for (CustomFieldRequest request : customFieldRequest) {
            XResult xResult = customFieldUpdateService.updateCustomField(request);
            if(!xResult.isOk()){
                errors.add(new JSONObject()
                        .fluentPut("invoiceCode", request.getInvoiceCode())
                        .fluentPut("invoiceNo", request.getInvoiceNo())
                        .fluentPut("customFieldType", request.getCustomFieldType())
                        .fluentPut("message", xResult.getMsg()));
            }
        }
        // Three items with only the second failing give a failure carrying one error entry. An
        // empty request list gives ok.
        return errors.isEmpty() ? XResult.ok() : XResult.fail().setData(errors);
    }

}
