package com.calnelor.apollo.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常信息工具类
 */
public class ErrorUtil {

    private static Logger logger = LoggerFactory.getLogger(ErrorUtil.class);

    /**
     * 客户端 userId，上报异常时带上
     */
    public static String USER_ID = null;

    /**
     * 异常上报类，需有 public static void doHandler(String)
     */
    public static Class<?> HOLD_CLAZZ = null;

    public static String getStackMsg(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    /**
     * 取异常堆栈，并交给 HOLD_CLAZZ 上报
     */
    public static String holdExceptionMsg(Throwable throwable) {
        String msg = getStackMsg(throwable);
        if (null != HOLD_CLAZZ) {
            try {
                MethodUtils.invokeStaticMethod(HOLD_CLAZZ, "doHandler", "userId:" + USER_ID + " " + msg);
            } catch (Exception e) {
                logger.error("异常上报失败:{}", e.getMessage());
            }
        }
        return msg;
    }
}
