/*
 * Single-method invoice query that takes a raw JSONObject and returns an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;

public interface PurQueryInvoiceService {

    XResult queryInvoice(JSONObject jsonObject);
}
