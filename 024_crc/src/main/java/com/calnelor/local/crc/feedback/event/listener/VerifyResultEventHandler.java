/*
 * Runs verification-result dispatch through a before, result and after handler chain with no
 * permit check. It exists as a bean only when local.redis.keyExpired.enabled is set to false; when
 * the property is absent the condition does not match.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchResultHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "local.redis.keyExpired",name = "enabled",havingValue = "false")
public class VerifyResultEventHandler {

    @Autowired
    private VerifyResultDispatchAfterHandler dispatchAfterHandler;
    @Autowired
    private VerifyResultDispatchBeforeHandler dispatchBeforeHandler;
    @Autowired
    private VerifyResultDispatchResultHandler dispatchResultHandler;

    public XResult doDispatch(MessageHeaders headers, XResult request,InvoiceVerifyResult invoiceVerifyResult){
        // The caller passes the InvoiceVerifyResult separately, and the before handler receives it
        // rather than request.getData(); its output becomes the data for the next two handlers.
        Object data = dispatchBeforeHandler.execute(request,invoiceVerifyResult,headers);
        XResult result = dispatchResultHandler.execute(request,data,headers);
        result = dispatchAfterHandler.execute(result,data,headers);
        return result;
    }

}
