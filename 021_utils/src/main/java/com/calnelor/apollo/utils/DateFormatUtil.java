package com.calnelor.apollo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化：yyyy-MM-dd HH:mm:ss
 */
public class DateFormatUtil {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间
     */
    public static String getCurrFormatDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
    }

    public static String getCurrentFormatDateTime() {
        return getCurrFormatDateTime();
    }

    /**
     * dateTime 之后 days 天的时间
     */
    public static Date getDateAfterDay(String dateTime, int days) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(DATE_TIME_FORMAT).parse(dateTime));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
