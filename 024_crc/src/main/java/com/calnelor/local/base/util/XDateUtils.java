package com.calnelor.local.base.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class XDateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        return DateFormatUtils.format(date, DEFAULT_PATTERN);
    }

    /**
     * 按 pattern 格式化当前时间
     */
    public static String format(String pattern) {
        return DateFormatUtils.format(new Date(), pattern);
    }

    /**
     * 日期字符串换格式, 如 2023-01-31 (yyyy-MM-dd) -> 20230131 (yyyyMMdd)
     */
    public static String convertForDate(String date, String fromPattern, String toPattern) {
        return LocalDate.parse(date, DateTimeFormatter.ofPattern(fromPattern))
                .format(DateTimeFormatter.ofPattern(toPattern));
    }
}
