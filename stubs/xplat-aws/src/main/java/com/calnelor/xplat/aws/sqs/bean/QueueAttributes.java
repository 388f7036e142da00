package com.calnelor.xplat.aws.sqs.bean;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): attributes of an SQS queue.
 */
public class QueueAttributes {

    private final long approximateNumberOfMessages;

    public QueueAttributes(long approximateNumberOfMessages) {
        this.approximateNumberOfMessages = approximateNumberOfMessages;
    }

    public long getApproximateNumberOfMessages() {
        return approximateNumberOfMessages;
    }
}
