package com.calnelor.xplat.aws.sqs.threadlocal;

import com.calnelor.xplat.aws.sqs.SqsService;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): one SqsService per thread.
 */
public class SqsClientThreadlocal {

    private static final ThreadLocal<SqsService> SQS = ThreadLocal.withInitial(SqsService::new);

    public static SqsService createPerThreadSqsClient() {
        return SQS.get();
    }
}
