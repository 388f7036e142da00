/*
 * Relays invoice-issued notifications to the business system asynchronously: execute queues
 * callback on the async service and returns ok at once. The callback takes the sales bill number
 * from the invoice main block and builds the routing key from "invoiceMakeOutNotify" plus the
 * upload record's origin code. For JC bills it updates the compare status with _3 as the first
 * argument, and it forwards the full result to SsdpService.
 */
package com.calnelor.local.land.handler;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;
import com.calnelor.local.crc.feedback.domain.SalesInvoiceMakeoutNotifyResult;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchResultHandler;
import com.calnelor.local.land.enums.CompareStatus;
import com.calnelor.local.land.enums.OriginCode;
import com.calnelor.local.land.service.BizOrderService;
import com.calnelor.local.ssdp.service.SsdpService;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
public class LandInvoiceMakeoutNotifyDispatchResultHandler implements InvoiceMakeoutNotifyDispatchResultHandler {

    private static final Logger log = LoggerFactory.getLogger(LandInvoiceMakeoutNotifyDispatchResultHandler.class);

    @Autowired
    private SsdpService ssdpService;
    @Autowired
    private BizOrderService bizOrderService;
    @Autowired
    private StatBillUploadRequestService statBillUploadRequestService;
    @Autowired
    private XAsyncService asyncService;

    @Override
    public XResult execute(XResult xResult, Object result, MessageHeaders messageHeaders) {
        asyncService.runAsync(this::callback, result, messageHeaders);
        return XResult.ok();
    }

    private void callback(Object result, MessageHeaders messageHeaders) {
        log.info("invoiceMakeOutNotify,result:{}", JSON.toJSONString(result));
        SalesInvoiceMakeoutNotifyResult invoiceMakeoutNotifyResult = (SalesInvoiceMakeoutNotifyResult) result;
        // getInvoiceMain() must be non-null; its sales bill number drives the record lookup.
        String salesbillNo = invoiceMakeoutNotifyResult.getInvoiceMain().getSalesbillNo();
        MapUtils.getString(messageHeaders, "sellerTaxNo");
        String originCode= "invoiceMakeOutNotify";
        String appCode="";
        StatBillUploadRequestEntity statBillUploadRequestEntity = statBillUploadRequestService.queryBySalesbillNo(salesbillNo);
        // No record or an empty origin code leaves the key as the bare prefix and appCode empty,
        // but the result is still forwarded.
        if(statBillUploadRequestEntity!=null && StringUtils.isNotEmpty(statBillUploadRequestEntity.getOriginCode())) {
            originCode = originCode+statBillUploadRequestEntity.getOriginCode();
            appCode = statBillUploadRequestEntity.getOriginCode();
            //集采单据开具成功, 更新订单比对状态
            if(OriginCode.JC.getCode().equals(statBillUploadRequestEntity.getOriginCode())) {
                // JC bills are updated here regardless of any result code, once with _2 and once
                // with _4 as the second argument and no message.
                bizOrderService.updateCompareStatusBySalesBillNo(salesbillNo,
                        CompareStatus._3, CompareStatus._2);
                bizOrderService.updateCompareStatusBySalesBillNo(salesbillNo,
                        CompareStatus._3, CompareStatus._4);
            }
        }
        log.info("{}开具成功，销项协同发票信息反馈业务系统【{}】appCode:{}, statBillUploadRequestEntity:{}",salesbillNo,originCode,appCode,JSON.toJSONString(statBillUploadRequestEntity));
        log.info("-----{}开具成功，销项协同发票信息反馈业务系统,invoice:{}",invoiceMakeoutNotifyResult.getInvoiceMain().getInvoiceNo(),JSON.toJSON(result));
        // The XResult from forwarding is discarded.
        ssdpService.execute(originCode, result);
    }
}
