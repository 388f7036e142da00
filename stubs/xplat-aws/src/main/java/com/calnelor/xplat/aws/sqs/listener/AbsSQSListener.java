package com.calnelor.xplat.aws.sqs.listener;

import com.calnelor.xplat.aws.SqsData;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): business listener of SQS messages.
 */
public abstract class AbsSQSListener {

    /**
     * 处理一条消息，返回 true 时消息可以删除
     */
    public abstract boolean cusListener(SqsData sqsData);
}
