/*
 * Turns a claims-sheet JSON payload into an invoice business status and pushes it to both the
 * accounting and the reimburse updates of BusinessStatusService. ClaimsSheetInvoiceHandler wraps
 * that flow: its beforeRequest can stop the updates, and its afterRequest always receives the
 * final result. The XRetry annotation keys each call by claim number, invoice code and invoice
 * number, and it names RestClientResponseException as the exception to retry for.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.retry.XRetry;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.ClaimsSheetInvoice;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.handler.ClaimsSheetInvoiceHandler;
import com.calnelor.local.crc.openapi.service.BusinessStatusService;
import com.calnelor.local.crc.openapi.service.ClaimsSheetService;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientResponseException;

@Service
public class ClaimAccountServiceImpl implements ClaimsSheetService {

  private static final Logger log = LoggerFactory.getLogger(ClaimAccountServiceImpl.class);

  @Autowired
  private BusinessStatusService businessStatusService;

  @Autowired
  private ClaimsSheetInvoiceHandler claimsSheetInvoiceHandler;

  @Override
  @XRetry(
      key = "#{#p0[claimNo]}-#{#p0[invoiceCode]}-#{#p0[invoiceNo]}",
      fixedRate = 5L,
      timeUnit = TimeUnit.MINUTES,
      expiration = 30L,
      retryFor = RestClientResponseException.class
  )
  public XResult inAccountUpdate(JSONObject claimsSheetInvoiceJson) {
    if (log.isDebugEnabled()) {
      log.debug("Updating business status - {}", JSON.toJSONString(claimsSheetInvoiceJson));
    }

    final ClaimsSheetInvoice
        claimsSheetInvoice = claimsSheetInvoiceJson.toJavaObject(ClaimsSheetInvoice.class);
    final InvoiceBusinessStatus businessStatus = claimsSheetInvoice.toInvoiceBusinessStatus();

    log.info("inAccountUpdate businessStatus:{}",JSON.toJSONString(businessStatus));

    // A non-null result that is not ok skips both updates and goes straight to afterRequest.
    XResult rResult = claimsSheetInvoiceHandler.beforeRequest(
        claimsSheetInvoiceJson, businessStatus);

    if (rResult == null || rResult.isOk()) {
      // The status becomes 0 when claimUse ends with "10", ignoring case, and 1 otherwise. For
      // example, "A10" gives 0, while "11" or a null claimUse gives 1.
      businessStatus.setBusinessStatus(
          StringUtils.endsWithIgnoreCase(claimsSheetInvoice.getClaimUse(), "10") ? 0 : 1);
      final XResult accountingResult = businessStatusService.updateAccountingStatus(businessStatus);

      // The status is recomputed with the same rule, so the reimburse call gets that value
      // whatever the accounting call did to the shared object.
      businessStatus.setBusinessStatus(
          StringUtils.endsWithIgnoreCase(claimsSheetInvoice.getClaimUse(), "10") ? 0 : 1);
      final XResult reimburseResult = businessStatusService.updateReimburseStatus(businessStatus);

      // When both calls succeed, the accounting result is returned. Otherwise a failure carries
      // both results under the keys "accounting" and "reimburse", so the caller can see which call
      // failed.
      if (accountingResult.isOk() && reimburseResult.isOk()) {
        rResult = accountingResult;
      } else {
        rResult = XResult.fail()
            .setData(new JSONObject()
                .fluentPut("accounting", accountingResult)
                .fluentPut("reimburse", reimburseResult)
            );
      }
    }

    return claimsSheetInvoiceHandler.afterRequest(rResult, claimsSheetInvoiceJson, businessStatus);
  }
}
