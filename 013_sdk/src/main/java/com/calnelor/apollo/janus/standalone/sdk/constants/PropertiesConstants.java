/*
 * Holds property key names for business number, source SQS queue and event type, plus the
 * environment prefixes dev, fat, sit, inte and prod.
 */
package com.calnelor.apollo.janus.standalone.sdk.constants;

public class PropertiesConstants {

    public static final String businessNo = "businessNo";
    public static final String sourceSqsQueue = "sourceSqsQueue";
    public static final String eventType = "eventType";

    public static final String[] ENV_PREFIX = new String[]{"dev-", "fat-", "sit-", "inte-", "prod-"};
}
