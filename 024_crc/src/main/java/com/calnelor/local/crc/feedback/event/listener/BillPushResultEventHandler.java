/*
 * Runs the bill-upload dispatch chain for an already converted SalesBillUploadReturn. The bean is
 * registered only when local.redis.billUpload.keyExpired.enabled is false; by Spring's default it
 * is left out when the property is missing.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.SalesBillUploadReturn;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchResultHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * 业务单反馈结果处理程序
 * </p>
 *
 */
@Component
@ConditionalOnProperty(
        prefix= "local.redis.billUpload.keyExpired",
        name="enabled",
		havingValue = "false")
public class BillPushResultEventHandler {

    @Autowired
    private BillPushDispatchAfterHandler dispatchAfterHandler;

    @Autowired
    private BillPushDispatchBeforeHandler dispatchBeforeHandler;

    @Autowired
    private BillPushDispatchResultHandler dispatchResultHandler;


    /**
     * doDispatch runs no permit check itself; BillPushEventListener does that before calling. The
     * result and after handlers receive the before handler's output, not the converted return, and
     * the after handler's XResult is returned.
     */
    public XResult doDispatch(MessageHeaders headers, XResult request, SalesBillUploadReturn salesBillUploadResult) {
        Object uploadResult = dispatchBeforeHandler.execute(request, salesBillUploadResult, headers);
        XResult xResult = dispatchResultHandler.execute(request, uploadResult, headers);
        return dispatchAfterHandler.execute(xResult, uploadResult, headers);
    }

}
