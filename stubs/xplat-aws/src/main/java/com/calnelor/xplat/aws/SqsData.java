package com.calnelor.xplat.aws;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): one message received from an SQS queue.
 */
public class SqsData {

    private final String queueName;
    private final String messageId;
    private final String receiptHandle;
    private final String msg;
    /** 消息属性(JSON) */
    private final String properties;
    /** 消息的系统属性(JSON) */
    private final String props;
    /** 发送方线程的 SqsContext */
    private final String context;

    public SqsData(String queueName, String messageId, String receiptHandle, String msg, String properties, String props, String context) {
        this.queueName = queueName;
        this.messageId = messageId;
        this.receiptHandle = receiptHandle;
        this.msg = msg;
        this.properties = properties;
        this.props = props;
        this.context = context;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getReceiptHandle() {
        return receiptHandle;
    }

    public String getMsg() {
        return msg;
    }

    public String getProperties() {
        return properties;
    }

    public String getProps() {
        return props;
    }

    public String getContext() {
        return context;
    }
}
