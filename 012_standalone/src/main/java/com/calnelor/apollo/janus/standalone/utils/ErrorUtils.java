/*
 * Turns exceptions into text and records a failure into a request record map.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ErrorUtils {
    private static final Logger log = LoggerFactory.getLogger(ErrorUtils.class);

    public static String getStackMsg(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw, true));
        String infomsg = sw.toString();
        return infomsg;
    }

    /**
     * The map is logged before the error fields are added, so the log shows the request as it was.
     * The full stack trace becomes the response body, and its character count becomes the size.
     * The response code is the BusinessException code, or 500 for any other exception.
     */
    public static void putErrorToMap(Exception e, Map<String, String> recordMap) {
        String errorMsg = getStackMsg(e);
        log.error("request: {} ,Exception error: {} ", JacksonUtil.getInstance().toJson(recordMap), errorMsg);
        recordMap.put("responseBody", errorMsg);
        recordMap.put("responseBodySize", String.valueOf(StringUtils.isEmpty(errorMsg)?0:errorMsg.length()));
        if (e instanceof BusinessException) {
            BusinessException e1 = (BusinessException)e;
            recordMap.put("responseCode", String.valueOf(e1.getCode()));
        } else {
            recordMap.put("responseCode", "500");
        }
    }
}
