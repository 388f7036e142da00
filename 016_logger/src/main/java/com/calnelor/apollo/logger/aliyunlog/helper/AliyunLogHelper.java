package com.calnelor.apollo.logger.aliyunlog.helper;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.helpers.MessageFormatter;

/**
 * 日志行格式：时间 [级别] [线程] 内容
 */
public class AliyunLogHelper {

    public static String info(String level, String format, Object... arr) {
        return DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS")
                + " [" + level + "] [" + Thread.currentThread().getName() + "] "
                + MessageFormatter.arrayFormat(format, arr).getMessage();
    }
}
