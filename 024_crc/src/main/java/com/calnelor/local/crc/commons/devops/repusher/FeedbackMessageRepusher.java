/*
 * Replays a logged feedback message event. The stored request is a two-element JSON array, headers
 * first and payload second. It is rebuilt into Spring MessageHeaders plus a string and fed back to
 * FeedbackMessageEventFactory.onMessage. test matches entries logged under that factory method.
 */
package com.calnelor.local.crc.commons.devops.repusher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.repush.ApiLogRepusher;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *     反馈推送恢复
 * </pre>
 */
@Component
public class FeedbackMessageRepusher implements ApiLogRepusher {

    @Autowired
    private FeedbackMessageEventFactory feedbackMessageEventFactory;

    public XResult repush(ApiLogEntity apiLogEntity) {
        String request = apiLogEntity.getRequest();
        JSONArray objects = JSON.parseArray(request);
        // Any other length, such as a one-element array holding only headers, is returned as a
        // failure that carries the raw request, and nothing is replayed.
        if (objects.size() != 2) {
            return XResult.fail("报文无法处理").setData(request);
        }
        // Spring's MessageHeaders constructor sets its own id and timestamp headers, so those two
        // recorded values are not reused.
        MessageHeaders headers = new MessageHeaders(objects.getJSONObject(0));
        // getString returns the second element as text, so a payload stored as a JSON object is
        // passed on in serialized form.
        return feedbackMessageEventFactory.onMessage(headers, objects.getString(1));
    }

    @Override
    public boolean test(ApiLogEntity apiLogEntity) {
        return "FeedbackMessageEventFactory.onMessage(..)".equals(apiLogEntity.getSignature());
    }

}
