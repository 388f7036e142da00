package com.calnelor.local.base.util;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMethodUtils {

    private static final Logger log = LoggerFactory.getLogger(XMethodUtils.class);

    /**
     * 按方法名和参数调用 bean 的方法, 异常只记日志
     */
    public static Object invokeIgnoreException(String method, Object bean, Object[] args) {
        try {
            return MethodUtils.invokeMethod(bean, method, args);
        } catch (Exception e) {
            log.warn("Invoking {}.{} failure", bean.getClass().getName(), method, XThrowUtils.getRootThrowable(e));
            return null;
        }
    }
}
