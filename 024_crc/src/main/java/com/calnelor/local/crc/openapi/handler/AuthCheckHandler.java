/*
 * Fixes XOperateHandler's types to a JSON original and an InvoiceAuthRequest, so a lambda can
 * supply beforeRequest.
 */
package com.calnelor.local.crc.openapi.handler;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;

@FunctionalInterface
public interface AuthCheckHandler extends XOperateHandler<JSON, InvoiceAuthRequest> {

}
