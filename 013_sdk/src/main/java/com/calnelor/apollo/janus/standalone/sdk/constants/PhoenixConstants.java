/*
 * Holds string constants: a header key named for seller user info and three priority names, for
 * high, medium and low.
 */
package com.calnelor.apollo.janus.standalone.sdk.constants;

public class PhoenixConstants {

    public static final String HEADER_USER_INFO = "phoenix.seller.userInfo";

    public static String IT_BUS_PRIORITY_HIGH = "it-bus-priority-high";

    public static String IT_BUS_PRIORITY_MEDIUM = "it-bus-priority-medium";

    public static String IT_BUS_PRIORITY_LOW = "it-bus-priority-low";

}
