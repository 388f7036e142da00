/*
 * Replays a logged invoice verification request. SsdpUtils reduces the stored text to its request
 * data, which is unwrapped one level when it nests an invoiceData object. The result is then
 * passed to InvoiceVerifyService.verifyRequest. Unlike the other repushers, test matches a
 * controller's signature rather than a service's.
 */
package com.calnelor.local.crc.commons.devops.repusher;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.repush.ApiLogRepusher;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.service.InvoiceVerifyService;
import com.calnelor.local.ssdp.SsdpUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *     真实的校验推送
 * </pre>
 */
@Component
public class VerifyRequestRepusher implements ApiLogRepusher {

    @Autowired
    private InvoiceVerifyService invoiceVerifyService;

    public XResult repush(ApiLogEntity apiLogEntity) {
        String request = apiLogEntity.getRequest();
        // The cast requires the extracted data to be a JSON object; any other value fails here
        // with a ClassCastException.
        JSONObject requestData = (JSONObject) SsdpUtils.extractRequestData(request);
        // For input {"invoiceData": {...}}, only the inner object is verified; without that key,
        // the whole extracted object is passed on.
        if (requestData.containsKey("invoiceData")) {
            requestData = requestData.getJSONObject("invoiceData");
        }
        return invoiceVerifyService.verifyRequest(requestData);
    }

    @Override
    public boolean test(ApiLogEntity apiLogEntity) {
        return "InvoiceVerifyController.verifyRequest(..)".equals(apiLogEntity.getSignature());
    }
}
