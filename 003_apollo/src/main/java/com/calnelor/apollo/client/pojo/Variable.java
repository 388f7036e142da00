/*
 * Shared string values held as public static fields and read by name elsewhere. None are final, so
 * they are not compile-time constants.
 */
package com.calnelor.apollo.client.pojo;

public class Variable {
    /**
     * 乱填
     */
    public static String X = "X";

    /**
     * 销方不开票
     */
    public static String s = "01";

    /**
     * 销方全部开票
     */
    public static String c = "03";

    /**
     * 前差额开票
     */
    public static String ce = "05";

    /**
     * 后差额开票
     */
    public static String se = "06";

    public static String ESP = "ESP";

    public static String GW = "GW";

    /**
     * 供应商编码
     */
    public static String A22935 = "A22935";


}
