/*
 * Formats, parses and shifts dates with the SimpleDateFormat patterns in the constants below. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between calls. Day offsets from
 * the current clock go through getSpecifyDate, and computationalTimeDiff parses two strings with
 * one pattern and returns the gap in seconds as text.
 */
package com.calnelor.apollo.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static final String yyyyMMddHHmmdd="yyyyMMddHHmmss";
	public static final String YYYYMMDD="yyyyMMdd";
    public static final String yyyy_MM_dd_HH_mm_dd_SSS = "yyyyMMddHHmmssSSS";
    public static final String  yyyy_MM_dd_HH_mm_dd="yyyy-MM-dd HH:mm:ss";
    public static final String yyyy_MM_dd = "yyyy-MM-dd";
	/**
	 *
	 * 功能描述: 将日期按照指定的格式转换为字符串
	 *
	 * @param date 日期
	 * @param format 转换后的格式
	 * @return
	 */
    public static String formatToStr(Date date,String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Truncates a date to the precision of format by formatting and then reparsing it; with
     * yyyy_MM_dd the time part becomes midnight in the default time zone. Returns null if the text
     * cannot be parsed back.
     */
    public static Date formatToDate(Date date,String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return   sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     *
     * 功能描述: 将日期按照指定的格式转换为字符串,然后将字符串按照指定的字符切割
     *
     *
     * @return
     */
    public static  String [] formatSplit(Date date,String format,String split){
        // split is treated as a regular expression, so characters such as "." or "|" need
        // escaping.
        String[] strings = formatToStr(date, format).split(split);
        return strings;
    }

	public static String [] formatSplit(){
		String[] strings = formatToStr(new Date(), yyyy_MM_dd).split("-");
		return strings;
	}

	/**
	 * 获取当前日期的前一天（年月日）
	 * @param date
	 * @return
	 */
	public static String getPreviousDate(Date date){
		return getSpecifyDate(-1, YYYYMMDD);
	}
	/**
	 * 获取当前日期的前一天（年-月-日）
	 * @param date
	 * @return
	 */
	public static String getPreviousDateLine(Date date){
		return getSpecifyDate(-1, yyyy_MM_dd);
	}

	/**
	 * 功能描述：
	 *  当前日期加上指定天数（负数为之前），按指定格式返回
	 * @param day
	 * @param format
	 * @return
	 */
	public static String getSpecifyDate(int day,String format){
		// Calendar.add rolls month and year as needed, so day -1 on the first of a month yields
		// the last day of the previous month.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, day);
		Date finalDate = calendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String finalDateString = dateFormat.format(finalDate);
		return  finalDateString;
	}
	public static String getCurrentDateYYYY_MM_DD(){
		return formatToStr(new Date(), yyyy_MM_dd);
	}

	public static String getAfterDate(Date date){
		return getSpecifyDate(+1,yyyy_MM_dd);
	}

    public static String currentDate(){
		return formatToStr(new Date(),yyyyMMddHHmmdd);
	}

	public static String currentDateYYYYMMDDHHMMDD(){
    	return formatToStr(new Date(),yyyy_MM_dd_HH_mm_dd);
    }

	public static String computationalTimeDiff(String minDate,String maxDate,String format){
		try {
			SimpleDateFormat sd = new SimpleDateFormat(format);
			long endTime = sd.parse(maxDate).getTime();
			long startTime = sd.parse(minDate).getTime();
			// Integer division truncates toward zero; a maxDate 90 seconds after minDate gives
			// "90", and a minDate later than maxDate gives a negative count.
			int time = (int)((endTime - startTime)/1000);
			return String.valueOf(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returned when either string fails to parse with the given pattern.
		return "";
	}
    //计算时间差
	public static String computationalTimeDiff(String minDate){
    	// Formats now with the same pattern the input must use, so the result is the number of
    	// seconds from minDate to now.
    	SimpleDateFormat sd = new SimpleDateFormat(yyyy_MM_dd_HH_mm_dd);
    	return computationalTimeDiff(minDate,sd.format(new Date()),yyyy_MM_dd_HH_mm_dd);
	}

}
