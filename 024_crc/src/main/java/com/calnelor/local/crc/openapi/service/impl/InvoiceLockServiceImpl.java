/*
 * Locks and unlocks invoices through two configured remote paths. Each method wraps the invoice
 * identities in a JSON body under lockInvoiceCheckInfos. Lock requests also carry the code of the
 * lock flag. Both methods post through the shared doRequest, which adjusts the returned XResult
 * before giving it back.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.InvoiceIdentity;
import com.calnelor.local.crc.openapi.constant.InvoiceLockFlag;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.InvoiceLockService;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 发票锁定接口.
 */
@Service
public class InvoiceLockServiceImpl extends XRestClientSupport implements InvoiceLockService {

  @Value("${openapi.services.paths.unLockInvoices}")
  private String unLockInvoicesPath;
  @Value("${openapi.services.paths.lockInvoices}")
  private String lockInvoicesPath;

  @Override
  public XResult unLockInvoices(List<InvoiceIdentity> lockInvoiceCheckInfos) {
    // The list is placed in the body as it is; a null or empty list is sent without any check.
    JSONObject request = new JSONObject(1).fluentPut("lockInvoiceCheckInfos", lockInvoiceCheckInfos);
    return doRequest(unLockInvoicesPath, request);
  }

  @Override
  public XResult lockInvoices(InvoiceLockFlag lockFlag, List<InvoiceIdentity> lockInvoiceCheckInfos) {

    // The capacity of 1 is only an initial size, and the map grows to hold both entries.
    JSONObject request = new JSONObject(1)
        .fluentPut("lockInvoiceCheckInfos", lockInvoiceCheckInfos)
        .fluentPut("lockFlag", lockFlag.getCode());

    return doRequest(lockInvoicesPath, request);
  }

  private XResult doRequest(String path, Object request){
    // doPost comes from XRestClientSupport and is called here with an explicit path instead of a
    // stored uriPath.
    XResult xResult = doPost(path, request);
    // Both the lock and the unlock results pass through these two fluentSet calls, with the pairs
    // message/msg and result/data, so any change here affects both operations.
    return xResult
        .fluentSet("message","msg")
        .fluentSet("result", "data");
  }
}
