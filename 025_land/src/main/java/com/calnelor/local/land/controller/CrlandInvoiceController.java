/*
 * Accepts an invoice verification result posted to the configured base path, passes it to
 * PurInvoiceItemService.verifyResult, and answers ok once that call returns without throwing.
 */
package com.calnelor.local.land.controller;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.land.model.InvoiceVerifyResultDto;
import com.calnelor.local.land.service.PurInvoiceItemService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class CrlandInvoiceController {
    private static final Logger log = LoggerFactory.getLogger(CrlandInvoiceController.class);

    private final PurInvoiceItemService purInvoiceItemService;


    @PostMapping("/jcVerify")
    public XResult jcVerify(@RequestBody InvoiceVerifyResultDto result) {
        // The DTO is logged through its toString, not as JSON as in the bill controller.
        log.info("jcVerify param:{}", result);
        purInvoiceItemService.verifyResult(result);
        return XResult.ok();
    }

    /**
     * Spring injects the service through this single constructor.
     */
    public CrlandInvoiceController(final PurInvoiceItemService purInvoiceItemService) {
        this.purInvoiceItemService = purInvoiceItemService;
    }
}
