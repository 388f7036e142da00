/*
 * Relays red-letter confirmation results to the business system asynchronously, returning ok
 * immediately. The callback reaches the upload record indirectly: the original invoice number
 * finds the invoice main record, and that record's sales bill number finds the upload record. If
 * either lookup yields null or an empty value, it returns without forwarding. Otherwise the result
 * goes to SsdpService under "redLetterResult" plus the origin code.
 */
package com.calnelor.local.land.handler;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.SalesInvoiceMainEntity;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.service.SalesInvoiceMainService;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;
import com.calnelor.local.crc.feedback.domain.RedletterConfirmationBrief;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
public class LandRedletterConfirmationBriefDispatchResultHandler implements RedletterConfirmationBriefDispatchResultHandler {

    private static final Logger log = LoggerFactory.getLogger(LandRedletterConfirmationBriefDispatchResultHandler.class);

    @Autowired
    private SsdpService ssdpService;
    @Autowired
    private StatBillUploadRequestService statBillUploadRequestService;
    @Autowired
    private XAsyncService asyncService;
    @Autowired
    private SalesInvoiceMainService salesInvoiceMainService;

    @Override
    public XResult execute(XResult xResult, Object result, MessageHeaders messageHeaders) {
        asyncService.runAsync(this::callback, result, messageHeaders);
        return XResult.ok();
    }

    private void callback(Object result, MessageHeaders messageHeaders) {
        log.info("-----landRedletterConfirmationBriefDispatchResultHandler:{}", JSON.toJSONString(result));
        RedletterConfirmationBrief redletterConfirmationBrief = (RedletterConfirmationBrief)result;
        // getResult() must be non-null; the red letter number appears only in log lines.
        String redLetterNumber = redletterConfirmationBrief.getResult().getRedLetterNumber();
        String originalInvoiceNo = redletterConfirmationBrief.getResult().getOriginalInvoiceNo();
        String originCode= "redLetterResult";
        String appCode="";
        // The invoice main record is what links the original invoice to its sales bill number.
        SalesInvoiceMainEntity invoiceMainEntity = salesInvoiceMainService.findOne(originalInvoiceNo,"");
        // Returning here means nothing is forwarded, unlike the bill-push and notify handlers,
        // which still forward under the bare prefix.
        if(invoiceMainEntity==null || StringUtils.isEmpty(invoiceMainEntity.getSalesbillNo())){
            return;
        }
        StatBillUploadRequestEntity statBillUploadRequestEntity = statBillUploadRequestService.queryBySalesbillNo(invoiceMainEntity.getSalesbillNo());
        if(statBillUploadRequestEntity==null || StringUtils.isEmpty(statBillUploadRequestEntity.getOriginCode())){
            return;
        }
        originCode = originCode+statBillUploadRequestEntity.getOriginCode();
        appCode = statBillUploadRequestEntity.getOriginCode();
        log.info("{}红字确认单操作结果反馈业务系统,originalInvoiceNo:{},appCode:【{}】",redLetterNumber,originalInvoiceNo, appCode);
        // Unlike the other async handlers, the forwarding result is logged rather than silently
        // dropped.
        XResult r = ssdpService.execute(originCode, result);
        log.info("{}红字确认单操作结果反馈业务系统,result:{}",redLetterNumber, r);
    }

}
