/*
 * Handles blacklist operation results registered under black-op-result. It works in onMessage
 * itself, with no self reference. The body is parsed as an XResult and the permit handler decides
 * whether to dispatch. If it may, the payload converted to XforceBlackOpResult goes through the
 * before, result and after handlers.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.XforceBlackOpResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchResultHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * 黑名单结果处理程序
 * </p>
 *
 */
@Component
@FeedbackMessage("black-op-result")
public class BlackOpResultEventListener implements FeedbackMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(BlackOpResultEventListener.class);

    @Autowired
    private BlackOpResultDispatchAfterHandler dispatchAfterHandler;

    @Autowired
    private BlackOpResultDispatchBeforeHandler dispatchBeforeHandler;

    @Autowired
    private BlackOpResultDispatchPermitHandler dispatchPermitHandler;

    @Autowired
    private BlackOpResultDispatchResultHandler dispatchResultHandler;


    @Override
    public XResult onMessage(MessageHeaders headers, String body) {
        // The parsed XResult keeps the sender's msg, so a refused dispatch echoes it after the
        // dash.
        XResult request = (XResult) JSON.parseObject(body, XResult.class);
        if (dispatchPermitHandler.execute(request)) {
            Object blackOpResult = dispatchBeforeHandler.execute(request, request.toJavaObject(XforceBlackOpResult.class), headers);
            // The result and after handlers receive the before handler's output, and the after
            // handler's XResult is returned.
            XResult xResult = dispatchResultHandler.execute(request, blackOpResult, headers);
            return dispatchAfterHandler.execute(xResult, blackOpResult, headers);
        }
        return XResult.fail("黑名单结果不允许下发 - " + request.getMsg());
    }

}
