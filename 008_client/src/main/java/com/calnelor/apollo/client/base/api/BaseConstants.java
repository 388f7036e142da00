/*
 * Holds shared string keys and values used in message headers, such as the big-data compression
 * flag and the payload class name.
 */
package com.calnelor.apollo.client.base.api;

public class BaseConstants {

    public static final String CLIENT_REQ_RECEIPT = "client.request.receipt";
    public final static String BOOL_TRUE = "true";

    public final static String CLIENT_CLAZZ = "client.request.receipt";

    public final static String CLIENT_BIG_DATA_COMPRESS = "bigDataCompress";

    public final static String CLIENT_CLAZZ_NAME = "clazzName";

}
