/*
 * Exposes a POST endpoint that takes a JSON array of turn-out requests and hands each one in order
 * to TurnOutUpdateService. Each item the service rejects is recorded with its invoice code,
 * invoice number and the service's message. The call as a whole reports success only when no item
 * failed. The Ssdp annotation reads its success and failure codes and descriptions from
 * properties, and ApiLog records the original request from the current SsdpContext.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.TurnOutRequest;
import com.calnelor.local.crc.openapi.service.TurnOutUpdateService;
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

@RestController
@RequestMapping("${local.servlet.path}")
public class TurnOutController {
    private static final Logger log = LoggerFactory.getLogger(TurnOutController.class);

    /**
     * Name shared with the Ssdp annotation on updateTurnOut, matching the property keys used for
     * its codes.
     */
    public static final String SSDP_UPDATE_TURN_OUT = "updateTurnOut";

    @Autowired
    private TurnOutUpdateService turnOutUpdateService;


    @PostMapping(value = "/updateTurnOut")
    @Ssdp(name = SSDP_UPDATE_TURN_OUT, successCode = "${local.servlet.ssdp.updateTurnOut.successCode}", successDesc = "${local.servlet.ssdp.updateTurnOut.successDesc}", failureCode = "${local.servlet.ssdp.updateTurnOut.failureCode}", failureDesc = "${local.servlet.ssdp.updateTurnOut.failureDesc}")
    @ApiLog(value = "updateTurnOut", request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult updateTurnOut(@SsdpParam @RequestBody List<TurnOutRequest> turnOutRequest) {
        log.info("updateTurnOut param:{}", JSON.toJSONString(turnOutRequest));
        // Capacity equals the request count, the largest number of failures the loop can add.
        JSONArray errors = new JSONArray(turnOutRequest.size());
        for(TurnOutRequest request : turnOutRequest) {
            XResult xResult = turnOutUpdateService.updateTurnOut(request);
            // A failed item does not stop the loop, so later items are still updated; for example,
            // three requests where only the second fails give a failure result holding one error
            // entry.
            if(!xResult.isOk()) {
                errors.add(new JSONObject()
                        .fluentPut("invoiceCode", request.getInvoiceCode())
                        .fluentPut("invoiceNo", request.getInvoiceNo())
                        .fluentPut("message", xResult.getMsg()));
            }
        }

        // Returns ok with no data when every item succeeded, and an empty list also gives ok.
        return errors.isEmpty() ? XResult.ok() : XResult.fail().setData(errors);

    }
}
