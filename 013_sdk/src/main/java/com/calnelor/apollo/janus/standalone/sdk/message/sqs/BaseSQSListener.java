/*
 * Passes each incoming SQS record on to subclasses: the record's properties string, when not
 * blank, is parsed from JSON into a header map, and then the message id, headers and body go to
 * onMessage, whose boolean becomes the result.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.sqs;

import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.xplat.aws.SqsData;
import com.calnelor.xplat.aws.sqs.listener.AbsSQSListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务sqs消息监听
 */

public abstract class BaseSQSListener extends AbsSQSListener {

    public BaseSQSListener() {
    }

    @Override
    public boolean cusListener(SqsData sqsData) {
        String strProperties = sqsData.getProperties();
        Map header = new HashMap();
        if (StringUtils.isNotBlank(strProperties)) {
            // Blank properties leave the header map empty rather than null.
            header = JacksonUtil.getInstance().fromJson(strProperties, HashMap.class);
        }
        boolean result = onMessage(sqsData.getMessageId(), header, sqsData.getMsg());
        return result;
    }

    public abstract boolean onMessage(String messageId, Map headers, String messageBody);

}
