package com.calnelor.xplat.aws.sqs.threadlocal;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): per-thread context that SqsService sends
 * along with each message and that the receiver puts back.
 */
public class SqsContext {

    /** 上下文不是 JSON 时存放原值的键 */
    public static String defaultCol = "context";

    private static final ThreadLocal<JSONObject> CONTEXT = ThreadLocal.withInitial(JSONObject::new);

    public static JSONObject createPerThreadSqsContext() {
        return CONTEXT.get();
    }
}
