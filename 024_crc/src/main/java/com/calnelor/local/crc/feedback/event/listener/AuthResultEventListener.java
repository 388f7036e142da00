/*
 * Handles authentication-result feedback registered under authResultBack. onMessage parses the
 * body as an XResult and passes it to handleAuthResult through the injected self reference. That
 * method optionally hands the request to the auto-auth service, then runs the permit, before,
 * result and after handlers in turn. toInvoiceAuthResult builds the domain object that the before
 * handler receives.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvAmount;
import com.calnelor.local.crc.commons.aspect.StatInvAuthResult;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.InvoiceAuthResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchResultHandler;
import com.calnelor.local.crc.openapi.service.InvoiceAutoAuthService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * 蓝票认证结果处理程序
 * </p>
 *
 */
@Component
@FeedbackMessage("authResultBack")
public class AuthResultEventListener implements FeedbackMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(AuthResultEventListener.class);

    /**
     * Self reference: calling handleAuthResult through the Spring bean instead of this lets
     * proxy-based advice run, such as any bound to its annotation. A plain this call would bypass
     * the proxy.
     */
    @Autowired
    private AuthResultEventListener authResultEventListener;

    @Autowired
    private AuthResultDispatchAfterHandler dispatchAfterHandler;

    @Autowired
    private AuthResultDispatchBeforeHandler dispatchBeforeHandler;

    @Autowired
    private AuthResultDispatchPermitHandler dispatchPermitHandler;

    @Autowired
    private AuthResultDispatchResultHandler dispatchResultHandler;

    @Autowired
    private InvoiceAutoAuthService invoiceAutoAuthService;

    /**
     * Defaults to null when the property is missing, which turns the auto-auth step off.
     */
    @Value("${openapi.auto.auth.request:#{null}}")
    private String autoAuthRequst;

    @Override
    public XResult onMessage(MessageHeaders headers, String body) {
        return authResultEventListener.handleAuthResult(JSON.parseObject(body, XResult.class), headers);
    }

    /**
     * The auto-auth step runs before the permit check, so it happens even when dispatch is
     * refused. A refusal returns a failure carrying the request's own msg.
     */
    @StatInvAuthResult(purchaserTaxNo = "#{#p0[result][purchaserTaxNo]}"
            , sellerTaxNo = "#{#p0[result][sellerTaxNo]}"
            , effectiveTaxAmount = "#{#p0[result][effectiveTaxAmount]}"
            , taxPeriod = "#{#p0[result][authTaxPeriod]}"
            , authStatus = "#{#p0[result][authStatus]}"
            , amount = @StatInvAmount(amountWithoutTax = "#{#p0[result][amountWithoutTax]}"
                    , amountWithTax = "#{#p0[result][amountWithTax]}"
                    , taxAmount = "#{#p0[result][taxAmount]}")
            , identify = @StatInvIdentity(invoiceCode = "#{#p0[result][invoiceCode]}"
                    , invoiceNo = "#{#p0[result][invoiceNo]}"
                    , invoiceStatus = "#{#p0[result][status]}"
                    , invoiceType = "#{#p0[result][invoiceType]}"))
    public XResult handleAuthResult(XResult request, MessageHeaders headers) {
        if(StringUtils.isNotBlank(autoAuthRequst)){
            // 处理自动认证结果
            invoiceAutoAuthService.dealResult(request);
        }
        if (dispatchPermitHandler.execute(request)) {
            // The before handler gets both the raw request and its converted InvoiceAuthResult.
            // Its output, not the request, is what the result and after handlers receive, and the
            // after handler's XResult is returned.
            Object authResult = dispatchBeforeHandler.execute(request, toInvoiceAuthResult(request), headers);
            XResult xResult = dispatchResultHandler.execute(request, authResult, headers);
            return dispatchAfterHandler.execute(xResult, authResult, headers);
        }
        return XResult.fail("认证结果不允许下发 - " + request.getMsg());
    }

    /**
     * Requires the data to be a JSONObject, since it is cast before conversion. A blank converted
     * message falls back to the envelope's msg; e.g. an empty message with msg "ok" becomes "ok".
     */
    private InvoiceAuthResult toInvoiceAuthResult(XResult xResult) {
        InvoiceAuthResult authResult = InvoiceAuthResult.of((JSONObject)xResult.getData());
        if (StringUtils.isBlank(authResult.getMessage())) {
            authResult.setMessage(xResult.getMsg());
        }

        return authResult;
    }
}
