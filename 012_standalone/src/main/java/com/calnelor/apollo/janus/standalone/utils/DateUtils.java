package com.calnelor.apollo.janus.standalone.utils;

/**
 * 日期工具，同集成平台客户端的 DateUtils
 */
public class DateUtils extends com.calnelor.janus.commons.util.DateUtils {
}
