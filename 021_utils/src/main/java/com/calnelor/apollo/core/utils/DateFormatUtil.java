package com.calnelor.apollo.core.utils;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期格式化
 */
public class DateFormatUtil {

    public static String formatDate(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
