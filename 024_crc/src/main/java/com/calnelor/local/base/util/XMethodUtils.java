package com.calnelor.local.base.util;

import java.lang.reflect.InvocationTargetException;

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
        } catch (InvocationTargetException e) {
            log.warn("Invoking {}.{} failure - {}", bean.getClass().getName(), method, e.getCause().getMessage(),
                    XThrowUtils.getRootThrowable(e));
            return null;
        } catch (ReflectiveOperationException e) {
            log.warn("Invoking {}.{} failure", bean.getClass().getName(), method, e);
            return null;
        }
    }
}
