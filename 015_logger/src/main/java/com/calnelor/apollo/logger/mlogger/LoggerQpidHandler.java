/*
 * Forwards error, warn and info log calls to ApolloLoggerFactory as one string, but only while
 * "monitor.log.alert" is set in ClientConfig. The string is the method name in brackets, then the
 * formatted message, then the throwable's stack text. For example, warn("disk full") becomes
 * "[warn]disk full".
 */
package com.calnelor.apollo.logger.mlogger;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.utils.ErrorUtil;

import java.lang.reflect.Method;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.helpers.FormattingTuple;

@Deprecated
public class LoggerQpidHandler implements ILoggerHandler {

    @Override
    public void doBefore(Method method, Object[] args) {

    }

    @Override
    public void doAfter(Method method, Object[] args) {
        if (!miss(method) && ArrayUtils.isNotEmpty(args)) {
            FormattingTuple ft = getFormattingTuple(args);
            String logTitle = "[" + method.getName() + "]";
            if (ft != null) {
                // An empty string when there is no throwable, so the text ends with the message.
                String err = ft.getThrowable() != null ? ErrorUtil.getStackMsg(ft.getThrowable()) : "";
                if (LoggerProxy.isLogCollect()) {
                    ApolloLoggerFactory.getFactory().logger(logTitle + ft.getMessage() + err);
                }
            }
        }
    }

    @Override
    public boolean miss(Method method) {
        // Calls such as debug or trace are ignored.
        return !StringUtils.equalsAny(method.getName(), "error","warn","info");
    }
}
