/*
 * Fixes XOperateHandler's types to a JSONObject original and an InvoiceBusinessStatus, so a lambda
 * can supply beforeRequest.
 */
package com.calnelor.local.crc.openapi.handler;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;

@FunctionalInterface
public interface ClaimsSheetInvoiceHandler extends XOperateHandler<JSONObject, InvoiceBusinessStatus> {


}
