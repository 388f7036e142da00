/*
 * Replays a logged invoice authentication call. The recorded request JSON is rebuilt into an
 * InvoiceAuthRequest and handed again to InvoiceAuthService.authCheck, and that service's XResult
 * is returned unchanged. test accepts only log entries recorded under that service method's
 * signature.
 */
package com.calnelor.local.crc.commons.devops.repusher;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.repush.ApiLogRepusher;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *     真实发票认证推送
 * </pre>
 */
@Component
public class AuthCheckRepusher implements ApiLogRepusher {

    @Autowired
    private InvoiceAuthService invoiceAuthService;

    public XResult repush(ApiLogEntity apiLogEntity) {
        String request = apiLogEntity.getRequest();
        // fastjson fills InvoiceAuthRequest's properties from matching JSON keys, so a stored
        // payload with other key names leaves those properties unset.
        InvoiceAuthRequest authCheck = JSONObject.parseObject(request, InvoiceAuthRequest.class);
        return invoiceAuthService.authCheck(authCheck);
    }

    @Override
    public boolean test(ApiLogEntity apiLogEntity) {
        // Exact, case-sensitive match; putting the literal first means a null signature gives
        // false instead of an exception.
        return "InvoiceAuthServiceImpl.authCheck(..)".equals(apiLogEntity.getSignature());
    }
}
