package com.calnelor.xplatframework.v2.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's non-public xplat framework: date formatting.
 */
public class XDateUtil {

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
