/*
 * Sets the contract for hooks that run around each call on a proxied slf4j Logger, and gives
 * handlers a shared helper that turns the call's arguments into a formatted message. The proxy
 * calls doBefore and doAfter with the invoked method and its raw arguments. Each handler uses miss
 * to ignore the methods it does not handle.
 */
package com.calnelor.apollo.logger.mlogger;

import java.lang.reflect.Method;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public interface ILoggerHandler {
    /**
     * 日志执行前处理
     *
     * @param method
     * @param args
     */
    void doBefore(Method method, Object[] args);

    /**
     * 日志执行后处理
     *
     * @param method
     * @param args
     */
    void doAfter(Method method, Object[] args);

    /**
     * 是否忽略
     *
     * @param method
     * @return
     */
    boolean miss(Method method);

    /**
     * Needs a non-empty args. It returns null unless the first argument is a String; a null first
     * argument gives "Unknow" and so also gives null. An array second argument is used as the
     * whole argument list, as varargs logger calls pass it. Otherwise the remaining arguments are
     * used. For example, ("a {} b", 5, ex) gives "a 5 b", and slf4j takes an unused trailing
     * Throwable as ex.
     */
    default FormattingTuple getFormattingTuple(Object[] args) {
        Object obj = args[0];
        FormattingTuple ft = null;
        if (ClassUtils.getSimpleName(obj, "Unknow").equals("String")) {
            if (args.length > 1) {
                Object[] objs = null;
                Object[] tObjs = null;
                int size = 0;
                if (args[1] != null && args[1].getClass().isArray()) {
                    tObjs = (Object[]) args[1];
                    size = ArrayUtils.getLength(tObjs);
                } else {
                    size = args.length - 1;
                    tObjs = ArrayUtils.subarray(args, 1, args.length);
                }
                objs = new Object[size];
                for (int i = 0; i < size; i++) {
                    objs[i] = tObjs[i];
                }
                ft = MessageFormatter.arrayFormat((String) obj, objs);
            } else {
                ft = new FormattingTuple((String) obj);
            }
        }
        return ft;
    }
}
