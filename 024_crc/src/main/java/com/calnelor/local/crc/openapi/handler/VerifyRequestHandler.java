package com.calnelor.local.crc.openapi.handler;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.crc.openapi.domain.InvoiceVerifyRequest;

/**
 * 功能描述: 发票验证处理接口,用于处理特定需求
 */
@FunctionalInterface
public interface VerifyRequestHandler extends XOperateHandler<JSONObject, InvoiceVerifyRequest> {


}
