/*
 * Static helpers that format, truncate and shift java.util.Date values with SimpleDateFormat
 * patterns; each call builds its own formatter, so the methods share no mutable state across
 * threads.
 */
package com.calnelor.apollo.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类
 */
public class DateUtil {
    /**
	 * yyyyMM
	 */
	public static final String yyyyMM = "yyyyMM";
	/**
     * yyyy-MM-dd
     */
    public static final String yyyy_MM_dd = "yyyy-MM-dd";
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static final String yyyy_MM_dd_hh_mm_dd = "yyyy-MM-dd HH:mm:ss";

    /**
     * 时间转换字符串
     *
     * @param date   传入的非空时间
     * @param format 指定转换格式
     * @return 返回String类型的日期
     */
    public static String formatToStr(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 转成date，解析失败时返回null
     */
    public static Date formatToDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // Round-trips the date through the pattern to drop finer fields: with yyyy-MM-dd, an
            // afternoon time becomes midnight of the same day in the default time zone.
            return sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按指定格式格式化时间，并根据split分割
     */
    public static String[] formatSplit(Date date, String format, String split) {
        //格式化时间
        String[] strings = formatToStr(date, format).split(split);
        // The split argument is a regular expression, so a value like "." matches every character
        // rather than a literal dot.
        return strings;
    }

    /**获取当前时间，并根据 - 分割
     * 
     */
    public static String[] formatSplit() {
        //得到当前时间
        Date date = new Date();
        //格式化时间
        String[] strings = formatToStr(date, yyyy_MM_dd).split("-");
        // Yields three strings: year, month and day, each zero-padded as in yyyy-MM-dd.
        return strings;
    }

    /**
     * 获得当前的时间
     */
    public static String currentDate(String format) {
        // A null format falls back to yyyy-MM-dd HH:mm:ss.
        if(format == null){
            format = yyyy_MM_dd_hh_mm_dd;
        }
        return formatToStr(new Date(),format);
    }
    
    /**
     * 根据现在时间向前/向后推月
     * @param week
     * @return
     */
    public static String getSpecifyDate(int week) {
    	Calendar calendar = Calendar.getInstance();
        //using today's date
        calendar.setTime(new Date());
        // Shifts by the given number of months, negative for earlier; Calendar clamps the day, so
        // the 31st moved into a 30-day month lands on the 30th.
        calendar.add(Calendar.MONTH, week);
        Date finalDate = calendar.getTime();
        SimpleDateFormat dateFormat = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(finalDate);
    }
}
