/*
 * Declares one operation that builds invoice statistics from JSON parameters.
 */
package com.calnelor.local.crc.commons.service;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;

public interface StatInvInvoiceService {

    XResult totalInvoice(JSONObject params);
}
