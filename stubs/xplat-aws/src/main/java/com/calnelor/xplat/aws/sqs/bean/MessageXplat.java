package com.calnelor.xplat.aws.sqs.bean;

import com.calnelor.xplat.aws.SqsData;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): a received message with its receive time
 * and the queue's visibility timeout (seconds).
 */
public class MessageXplat {

    private final SqsData sqsData;
    private final long receiveTime;
    private final int visibilityTimeout;

    public MessageXplat(SqsData sqsData, long receiveTime, int visibilityTimeout) {
        this.sqsData = sqsData;
        this.receiveTime = receiveTime;
        this.visibilityTimeout = visibilityTimeout;
    }

    public SqsData getSqsData() {
        return sqsData;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public int getVisibilityTimeout() {
        return visibilityTimeout;
    }
}
