package com.calnelor.xplat.aws.sqs.singleton;

import com.calnelor.xplat.aws.sqs.SqsService;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): one SqsService for the whole process.
 */
public class SqsClientSingleton {

    private static final SqsClientSingleton INST = new SqsClientSingleton();

    private volatile SqsService sqs;

    public static SqsClientSingleton getInst() {
        return INST;
    }

    public SqsService getSqs() {
        if (null == sqs) {
            synchronized (this) {
                if (null == sqs) {
                    sqs = new SqsService();
                }
            }
        }
        return sqs;
    }
}
