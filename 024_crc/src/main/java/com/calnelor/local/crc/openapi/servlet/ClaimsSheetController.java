/*
 * Takes claim-sheet booking updates over HTTP and puts each invoice on a message queue, where the
 * claims sheet service processes it later. The single-claim endpoint checks the header first. It
 * then copies the header fields onto every invoice, turns each invoice into a JSONObject and
 * passes the list to the batch method, so both endpoints end in the same dispatch loop. That loop
 * returns a "received" result before any invoice has been processed.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.function.XFunction;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XBeanUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.async.XAsyncAmqpTemplate;
import com.calnelor.local.crc.openapi.domain.ClaimsSheetInvoice;
import com.calnelor.local.crc.openapi.domain.ClaimsSheetRequest;
import com.calnelor.local.crc.openapi.service.ClaimsSheetService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class ClaimsSheetController {

    private static final Logger log = LoggerFactory.getLogger(ClaimsSheetController.class);

    /**
     * Name given to the Ssdp annotation of the single-claim endpoint.
     */
    public static final String SSDP_CLAIMS_SHEET = "claimsSheet";
    /**
     * Name given to the Ssdp annotation of the batch endpoint; both endpoints read the same
     * claimsSheet property keys for their codes.
     */
    public static final String SSDP_BATCH_CLAIMS_SHEET = "batchClaimsSheet";
    /**
     * Its inAccountUpdate method is the handler sent along with every queued invoice.
     */
    @Autowired
    private ClaimsSheetService claimsSheetService;
    /**
     * Gets each invoice together with its handler; the template decides when and where the handler
     * runs.
     */
    @Autowired
    private XAsyncAmqpTemplate xAsyncAmqpTemplate;
    /**
     * Read from configuration, and "1" when the property is absent.
     */
    @Value("${local.openapi.claims.result.failureCode:1}")
    private String failureCode;

    @PostMapping("/inAccountUpate")
    @Ssdp(name = SSDP_CLAIMS_SHEET,
            failureCode = "${local.servlet.ssdp.claimsSheet.failureCode}",
            failureDesc = "${local.servlet.ssdp.claimsSheet.failureDesc}",
            successCode = "${local.servlet.ssdp.claimsSheet.successCode}",
            successDesc = "${local.servlet.ssdp.claimsSheet.successDesc}")
    @ApiLog(value = "入账更新@#{#p0.claimNo}",
            status = "#{#result[code]}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult inAccountUpdate(@SsdpParam @RequestBody ClaimsSheetRequest claimsSheet) {
        // Logged before any check, so rejected requests also show up in the log.
        log.info("inAccountUpdate:{}", JSON.toJSONString(claimsSheet));
        // A null or empty accountTime is rejected. A string of spaces is not empty, so it passes.
        if(StringUtils.isEmpty(claimsSheet.getAccountTime())){
            return XResult.fail("记账日期不能为空");
        }
        List<ClaimsSheetInvoice> invoiceDataList = claimsSheet.getInvoiceData();
        // Both a missing invoice list and an empty one are rejected before anything is queued.
        if(invoiceDataList == null || invoiceDataList.size() == 0){
            return XResult.fail("记账发票不能为空");
        }
        List<JSONObject> claimsSheetInvoices = new ArrayList<>(invoiceDataList.size());
        // Every invoice receives the header's five fields, overwriting any values it carried. For
        // example, claimNo C1 with two invoices gives two JSON objects that both hold claimNo C1.
        for (ClaimsSheetInvoice invoiceData : invoiceDataList) {
            invoiceData.setAccountTime(claimsSheet.getAccountTime());
            invoiceData.setClaimNo(claimsSheet.getClaimNo());
            invoiceData.setClaimUse(claimsSheet.getClaimUse());
            invoiceData.setCompanyName(claimsSheet.getCompanyName());
            invoiceData.setOriginCode(claimsSheet.getOriginCode());
            // The bean is turned into a map and wrapped, giving the same shape the batch endpoint
            // takes as its body.
            claimsSheetInvoices.add(new JSONObject(XBeanUtils.obj2Map(invoiceData)));
        }
        // A plain Java call, so this endpoint returns whatever the batch method returns.
        return inAccountUpateForBatch(claimsSheetInvoices);
    }

    /**
     * Takes invoices that are already flattened and checks none of their fields before queueing.
     */
    @PostMapping("/inAccountUpateForBatch")
    @Ssdp(name = SSDP_BATCH_CLAIMS_SHEET,
            failureCode = "${local.servlet.ssdp.claimsSheet.failureCode}",
            failureDesc = "${local.servlet.ssdp.claimsSheet.failureDesc}",
            successCode = "${local.servlet.ssdp.claimsSheet.successCode}",
            successDesc = "${local.servlet.ssdp.claimsSheet.successDesc}")
    @ApiLog(value = "批量入账更新",
            status = "#{#result[code]}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult inAccountUpateForBatch(@SsdpParam @RequestBody List<JSONObject> claimsSheetInvoices) {
        return handleClaimsInvoices(claimsSheetInvoices);
    }

    /**
     * 逐条异步投递到消息队列处理，立即返回已接收
     */
    private XResult handleClaimsInvoices(List<JSONObject> claimsSheetInvoices) {
        // Each invoice is sent on its own, and the response does not depend on its outcome. An
        // empty list sends nothing and still returns ok.
        for (JSONObject jsonObject : claimsSheetInvoices) {
            log.info("handleClaimsInvoices:{}", JSON.toJSONString(jsonObject));
            // The cast gives the method reference the function type the template expects. The
            // handler is passed along, not called here.
            xAsyncAmqpTemplate.convertAndSend(jsonObject, (XFunction<JSONObject, XResult>) claimsSheetService::inAccountUpdate);
        }
        // Returned once every invoice has been sent, not once any has been processed.
        return XResult.ok("入账请求已接收");
    }

}
