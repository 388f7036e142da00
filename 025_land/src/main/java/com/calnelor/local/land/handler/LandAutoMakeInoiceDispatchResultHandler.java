/*
 * Receives auto-invoicing results and relays them to the business system without blocking the
 * caller: execute hands the payload and headers to the async service and returns ok at once, and
 * callback does the work later. The callback looks up the upload record by sales bill number and
 * drops code "0" results for paper invoice types listed in ignoreInvoices. For JC bills that did
 * not succeed it updates the compare status. It then forwards the result to SsdpService under a
 * key built from a fixed prefix plus the record's origin code.
 */
package com.calnelor.local.land.handler;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;
import com.calnelor.local.crc.feedback.domain.SalesAutoMakeInoiceError;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchResultHandler;
import com.calnelor.local.land.enums.CompareStatus;
import com.calnelor.local.land.enums.OriginCode;
import com.calnelor.local.land.service.BizOrderService;
import com.calnelor.local.ssdp.service.SsdpService;

import java.util.Arrays;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
public class LandAutoMakeInoiceDispatchResultHandler implements AutoMakeInoiceDispatchResultHandler {

    private static final Logger log = LoggerFactory.getLogger(LandAutoMakeInoiceDispatchResultHandler.class);

    @Autowired
    private SsdpService ssdpService;
    @Autowired
    private BizOrderService bizOrderService;
    @Autowired
    private StatBillUploadRequestService statBillUploadRequestService;
    @Autowired
    private XAsyncService asyncService;

    /**
     * Comma-separated invoice types read from auto.make.ignoreInvoices and split on every
     * callback; entries are compared exactly, so a space after a comma stops that type from
     * matching.
     */
    @Value("${auto.make.ignoreInvoices}")
    private String ignoreInvoices;

    @Override
    public XResult execute(XResult xResult, Object result, MessageHeaders messageHeaders) {
        // The result is processed off the caller's thread, so the ok returned here says nothing
        // about whether forwarding later succeeds.
        asyncService.runAsync(this::callback, result, messageHeaders);
        return XResult.ok();
    }

    private void callback(Object result, MessageHeaders messageHeaders) {
        log.info("autoMakeInvoice,result:{}", JSON.toJSONString(result));
        // The payload must be a SalesAutoMakeInoiceError; any other type throws ClassCastException
        // inside the async task.
        SalesAutoMakeInoiceError salesAutoMakeInoiceError = (SalesAutoMakeInoiceError) result;
        String salesbillNo = salesAutoMakeInoiceError.getSalesBillNos();
        MapUtils.getString(messageHeaders, "sellerTaxNo");
        // Routing key prefix: with origin code JC it becomes autoMakeInvoiceTypeJC, and with no
        // record or an empty origin code the bare prefix goes to SsdpService.
        String originCode= "autoMakeInvoiceType";
        StatBillUploadRequestEntity statBillUploadRequestEntity = statBillUploadRequestService.queryBySalesbillNo(salesbillNo);
        // Skips forwarding only when all four hold: the record exists, its invoice type is in
        // ignoreInvoices, its tax invoice source is not "qd", and the result code is "0".
        if(statBillUploadRequestEntity!=null && Arrays.asList(ignoreInvoices.split(",")).contains(statBillUploadRequestEntity.getInvoiceType()) && !"qd".equals(statBillUploadRequestEntity.getTaxInvoiceSource()) && "0".equals(salesAutoMakeInoiceError.getCode())){
            //如果是纸票手工开具的 失败结果不下发业务系统
            log.info("{}单据是纸票手工开具的失败结果不下发业务系统",salesbillNo);
            return;
        }
        String appCode="";
        if(statBillUploadRequestEntity!=null && StringUtils.isNotEmpty(statBillUploadRequestEntity.getOriginCode())) {
            originCode = originCode+statBillUploadRequestEntity.getOriginCode();
            appCode = statBillUploadRequestEntity.getOriginCode();
            //集采单据且结果码不为1时, 更新订单比对状态
            if (OriginCode.JC.getCode().equals(statBillUploadRequestEntity.getOriginCode()) && !"1".equals(salesAutoMakeInoiceError.getCode())) {
                // Any code other than "1" counts here, including "0" results that were not skipped
                // above; getProcesslist().get(0) requires a non-empty process list, and the two
                // calls pass _2 and then _4 as the third argument with the same error message.
                bizOrderService.updateCompareStatusBySalesBillNo(salesbillNo, CompareStatus._4, CompareStatus._2, salesAutoMakeInoiceError.getProcesslist().get(0).getErrorMsg());
                bizOrderService.updateCompareStatusBySalesBillNo(salesbillNo, CompareStatus._4, CompareStatus._4, salesAutoMakeInoiceError.getProcesslist().get(0).getErrorMsg());
            }
        }
        log.info("{}发票自动开具反馈业务系统【{}】,appCode:{}, statBillUploadRequestEntity:{},autoMakeInoice:{}",salesbillNo,originCode,appCode,JSON.toJSONString(statBillUploadRequestEntity),JSON.toJSONString(result));
        // Runs whether or not a record was found; the returned XResult is discarded.
        ssdpService.execute(originCode, result);
    }
}
