/*
 * Handles automatic invoice-issuing feedback registered under autoMakeInoiceType. The body is
 * parsed as a SalesAutoMakeInoiceError and wrapped as a successful XResult with an empty msg. It
 * then goes through the injected self reference to the permit, before, result and after handler
 * chain.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.SalesAutoMakeInoiceError;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchResultHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * 自动开具发票结果处理程序
 * </p>
 *
 */
@Component
@FeedbackMessage("autoMakeInoiceType")
public class AutoMakeInoiceEventListener implements FeedbackMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(AutoMakeInoiceEventListener.class);

    /**
     * Self reference, so the call to handleAutoMakeInoice goes through the Spring proxy and any
     * advice on it applies.
     */
    @Autowired
    private AutoMakeInoiceEventListener autoMakeInoiceEventListener;

    @Autowired
    private AutoMakeInoiceDispatchAfterHandler dispatchAfterHandler;

    @Autowired
    private AutoMakeInoiceDispatchBeforeHandler dispatchBeforeHandler;

    @Autowired
    private AutoMakeInoiceDispatchPermitHandler dispatchPermitHandler;

    @Autowired
    private AutoMakeInoiceDispatchResultHandler dispatchResultHandler;

    @Override
    public XResult onMessage(MessageHeaders headers, String body) {
        SalesAutoMakeInoiceError autoMakeInoiceError = JSON.parseObject(body, SalesAutoMakeInoiceError.class);
        // Because the wrapper's msg is empty, a refused dispatch returns a failure whose text ends
        // in "- " with nothing after it.
        return autoMakeInoiceEventListener.handleAutoMakeInoice(XResult.ok("", autoMakeInoiceError), headers);
    }

    /**
     * 自动开具发票失败处理
     * @param request
     * @param headers
     * @return
     */
    public XResult handleAutoMakeInoice(XResult request, MessageHeaders headers) {
        if (dispatchPermitHandler.execute(request)) {
            // The payload reaches the before handler unchanged. Its output feeds the result and
            // after handlers, and the after handler's XResult is the return value.
            Object authResult = dispatchBeforeHandler.execute(request, request.getData(), headers);
            XResult xResult = dispatchResultHandler.execute(request, authResult, headers);
            return dispatchAfterHandler.execute(xResult, authResult, headers);
        }
        return XResult.fail("自动开具发票不允许下发 - " + request.getMsg());
    }

}
