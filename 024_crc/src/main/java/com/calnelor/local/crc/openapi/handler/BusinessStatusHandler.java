/*
 * Fixes XOperateHandler's types to a JSON original and an InvoiceBusinessStatus request.
 */
package com.calnelor.local.crc.openapi.handler;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;

public interface BusinessStatusHandler extends XOperateHandler<JSON, InvoiceBusinessStatus> {

}
