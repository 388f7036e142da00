/*
 * Exposes POST endpoints under a base path set in configuration: bill upload, re-matching a stored
 * bill against invoices, and batch cancel, force-pass, make-invoice and remake-invoice calls that
 * take a list of ids. Every endpoint except re-match passes its input straight to
 * BillUploadService. Re-match calls CompareBillInvoiceService twice on the same bill id. Only the
 * upload endpoint carries the Ssdp and ApiLog annotations, which attach configured success and
 * failure codes and a log label.
 */
package com.calnelor.local.land.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.land.model.Ids;
import com.calnelor.local.land.model.JcBillRequest;
import com.calnelor.local.land.service.BillUploadService;
import com.calnelor.local.land.service.CompareBillInvoiceService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class CrlandBillController {
    private static final Logger log = LoggerFactory.getLogger(CrlandBillController.class);

    /**
     * Used as the Ssdp name on the upload endpoint, and the same word appears in the property keys
     * for that endpoint's codes, so renaming one without the other breaks the link.
     */
    public static final String SSDP_JC_BILL_UPLOAD = "billUpload";

    private final BillUploadService billUpload;

    private final CompareBillInvoiceService compareBillInvoiceService;

    /**
     * In the ApiLog expression, #p0 is the first method parameter, so the log label carries the
     * sales bill number. The logged request is read from the current SsdpContext rather than from
     * the bound object.
     */
    @PostMapping("/jcBillUpload")
    @Ssdp(
            name = SSDP_JC_BILL_UPLOAD
            , failureCode = "${local.servlet.ssdp.billUpload.failureCode}"
            , failureDesc = "${local.servlet.ssdp.billUpload.failureDesc}"
            , successCode = "${local.servlet.ssdp.billUpload.successCode}"
            , successDesc = "${local.servlet.ssdp.billUpload.successDesc}")
    @ApiLog(
            value = "业务单上传@#{#p0.salesBillMain.salesbillNo}"
            , request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult jcBillUpload(@SsdpParam @RequestBody JcBillRequest salesBillRequest){
        // fastjson serialises the whole request, header and lines included, into the info log.
        log.info("billUpload param:{}", JSON.toJSONString(salesBillRequest));
        return billUpload.jcBillUpload(salesBillRequest);
    }

    @PostMapping("/jcReMatch/{billId}")
    public XResult jcReMatch(@PathVariable Long billId) {
        log.info("jcReMatch param:{}", billId);
        // The item update runs before matching, and neither call's result is checked. The endpoint
        // answers ok unless one of them throws.
        compareBillInvoiceService.updateBillItem(billId);
        compareBillInvoiceService.matchItem(billId);
        return XResult.ok();
    }

    @PostMapping("/jcCancel")
    public XResult jcCancel(@RequestBody Ids<Long> ids){
        log.info("jcCancel param:{}", ids);
        // The service result is not used. The client gets ok whenever jcCancel returns without
        // throwing.
        billUpload.jcCancel(ids.getIds());
        return XResult.ok();
    }

    @PostMapping("/jcForcePass")
    public XResult jcForcePass(@RequestBody Ids<Long> ids){
        log.info("jcForcePass param:{}", ids);
        // Unlike cancel, this returns the service's own XResult, so its code and message reach the
        // client unchanged.
        return billUpload.jcForcePass(ids.getIds());
    }

    @PostMapping("/jcMakeInvoice")
    public XResult jcMakeInvoice(@RequestBody Ids<Long> ids) {
        log.info("jcMakeInvoice param:{}", ids);
        return billUpload.jcMakeInvoice(ids.getIds());
    }

    @PostMapping("/jcReMakeInvoice")
    public XResult jcReMakeInvoice(@RequestBody Ids<Long> ids) {
        log.info("jcReMakeInvoice param:{}", ids);
        return billUpload.jcReMakeInvoice(ids.getIds());
    }

    /**
     * Spring autowires this single constructor, so both services are supplied at startup and never
     * reassigned.
     */
    public CrlandBillController(final BillUploadService billUpload,
                                final CompareBillInvoiceService compareBillInvoiceService) {
        this.billUpload = billUpload;
        this.compareBillInvoiceService = compareBillInvoiceService;
    }
}
