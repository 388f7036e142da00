/*
 * Forwards an invoice list query unchanged through the raw-typed XRestOperateSupport, posting it
 * to the path configured as openapi.services.paths.invoiceList.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.PurQueryInvoiceService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PurQueryInvoiceServiceImpl extends XRestOperateSupport implements PurQueryInvoiceService {

    @Value("${openapi.services.paths.invoiceList}")
    public void setUriPath(String uriPath) {
      this.uriPath = uriPath;
    }

    @Override
    public XResult queryInvoice(JSONObject params) {
        // Unlike verification, uses the one-argument doPost, so no mapped request object is built.
        return doPost(params);
    }
}
