/*
 * Passes invoice total requests to StatInvInvoiceService after reshaping two request parameters. A
 * non-empty invoiceDate is split into year and month. authStatus is turned into a list of status
 * values.
 */
package com.calnelor.local.crc.commons.servlet;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.service.StatInvInvoiceService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/devOps/statInvInvoice")
public class StatInvInvoiceController {

    @Autowired
    private StatInvInvoiceService statInvInvoiceService;

    /**
     * No HTTP method is set, so any method reaches this handler. The empty parameter name lets
     * Spring bind every request parameter into the map.
     */
    @RequestMapping("/total")
    public XResult invoiceTotal(@RequestParam("") Map<String,Object> map){

        JSONObject params = new JSONObject(map);
        // invoiceDate is split on '-'. The first part becomes year and the second becomes month,
        // and the invoiceDate key itself is kept.
        if (StringUtils.isNotEmpty(params.getString("invoiceDate"))){
            String[] split = params.getString("invoiceDate").split("-");
            params.put("year",split[0]);
            params.put("month",split[1]);
        }

        // A value such as 1-4 becomes the list [1, 4]. If the value is absent or empty, the list
        // defaults to the single entry 4.
        if (StringUtils.isNotEmpty(params.getString("authStatus"))){
            params.put("authStatus",Arrays.asList(params.getString("authStatus").split("-")));
        } else {
            params.put("authStatus", Collections.singletonList("4"));
        }

        return statInvInvoiceService.totalInvoice(params);

    }

}
