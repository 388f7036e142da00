/*
 * Handles sales-invoice issue notifications registered under invoice_makeout_notify_event.
 * onMessage parses the body as a SalesInvoiceMakeoutNotifyResult, wraps it in a successful XResult
 * and calls handleInvoiceMakeoutNotifyResult through the self reference. When the permit handler
 * allows it, the invoice header is first upserted into the local sales invoice table. The payload
 * then passes through the before, result and after handlers.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.SalesInvoiceMainEntity;
import com.calnelor.local.crc.commons.service.SalesInvoiceMainService;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.SalesInvoiceMakeoutNotifyResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchResultHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * 销项发票通知结果处理程序
 * </p>
 *
 */
@Component
@FeedbackMessage("invoice_makeout_notify_event")
public class InvoiceMakeoutNotifyEventListener implements FeedbackMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(InvoiceMakeoutNotifyEventListener.class);

    /**
     * Self reference, so the handler method is invoked through the Spring proxy and any advice on
     * it applies.
     */
    @Autowired
    private InvoiceMakeoutNotifyEventListener invoiceMakeoutNotifyEventListener;

    @Autowired
    private InvoiceMakeoutNotifyDispatchAfterHandler dispatchAfterHandler;

    @Autowired
    private InvoiceMakeoutNotifyDispatchBeforeHandler dispatchBeforeHandler;

    @Autowired
    private InvoiceMakeoutNotifyDispatchPermitHandler dispatchPermitHandler;

    @Autowired
    private InvoiceMakeoutNotifyDispatchResultHandler dispatchResultHandler;

    @Autowired
    private SalesInvoiceMainService salesInvoiceMainService;


    @Override
    public XResult onMessage(MessageHeaders headers, String body) {
        SalesInvoiceMakeoutNotifyResult invoiceMakeoutNotifyResult = JSON.parseObject(body, SalesInvoiceMakeoutNotifyResult.class);
        return invoiceMakeoutNotifyEventListener.handleInvoiceMakeoutNotifyResult(headers, XResult.ok("", invoiceMakeoutNotifyResult));
    }

    public XResult handleInvoiceMakeoutNotifyResult(MessageHeaders headers, XResult request) {
        if (dispatchPermitHandler.execute(request)) {
            // Saving comes before dispatch. saveInvoice swallows its own errors, so a failed save
            // never stops the handlers from running.
            saveInvoice(request);
            Object authResult = dispatchBeforeHandler.execute(request, request.getData(), headers);
            XResult xResult = dispatchResultHandler.execute(request, authResult, headers);
            return dispatchAfterHandler.execute(xResult, authResult, headers);
        }
        return XResult.fail("销项协同发票不允许下发 - " + request.getMsg());
    }

    /**
     * Upserts keyed by bill number and invoice number, plus invoice code unless taxInvoiceSource
     * is "qd". E.g. source "qd" with bill S1 and number N1 matches any row with S1 and N1,
     * whatever its code.
     */
    private void saveInvoice(XResult request) {
        try {
            SalesInvoiceMakeoutNotifyResult salesInvoiceMakeoutNotifyResult = (SalesInvoiceMakeoutNotifyResult)request.getData();
            String salesbillNo = salesInvoiceMakeoutNotifyResult.getInvoiceMain().getSalesbillNo();
            String invoiceNo = salesInvoiceMakeoutNotifyResult.getInvoiceMain().getInvoiceNo();
            String invoiceCode = salesInvoiceMakeoutNotifyResult.getInvoiceMain().getInvoiceCode();
            String taxInvoiceSource = salesInvoiceMakeoutNotifyResult.getInvoiceMain().getTaxInvoiceSource();

            SalesInvoiceMainEntity entity = new SalesInvoiceMainEntity();
            BeanUtils.copyProperties(salesInvoiceMakeoutNotifyResult.getInvoiceMain(), entity);
            // Passing false to getOne makes MyBatis-Plus return the first row rather than throw
            // when several rows match.
            SalesInvoiceMainEntity dbSalesInvoiceMain = salesInvoiceMainService.getOne(
                    new LambdaQueryWrapper<SalesInvoiceMainEntity>()
                            .eq(SalesInvoiceMainEntity::getSalesbillNo, salesbillNo)
                            .eq(SalesInvoiceMainEntity::getInvoiceNo, invoiceNo)
                            .eq(!"qd".equals(taxInvoiceSource), SalesInvoiceMainEntity::getInvoiceCode, invoiceCode), false);
            // A new row is inserted when nothing matches. Otherwise the existing id is copied onto
            // the entity, so updateById overwrites that row with the notified values.
            if (dbSalesInvoiceMain == null) {
                salesInvoiceMainService.save(entity);
            } else {
                entity.setId(dbSalesInvoiceMain.getId());
                salesInvoiceMainService.updateById(entity);
            }
        } catch (Exception e) {
            // Any failure, including a missing invoiceMain, is logged with the whole request as
            // JSON and not rethrown.
            log.error("销项发票下发保存失败：{}", JSON.toJSONString(request), e);
        }
    }
}
