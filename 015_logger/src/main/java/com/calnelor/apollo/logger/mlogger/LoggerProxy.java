/*
 * Wraps slf4j loggers in a JDK dynamic proxy so that every Logger method call passes through a
 * list of ILoggerHandler hooks. Overloads without handlers use three defaults: error mail, DDing
 * alert and Qpid log collection. Overloads with handlers use exactly the ones given. For each call
 * the proxy runs every doBefore, invokes the real logger, runs every doAfter, and returns the real
 * logger's result.
 */
package com.calnelor.apollo.logger.mlogger;

import com.calnelor.apollo.config.ClientConfig;

import java.lang.reflect.Proxy;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerProxy {
    private LoggerProxy() {
    }

    public static Logger getLogger(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        return getLogger(logger);
    }

    public static Logger getLogger(Class clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return getLogger(logger);
    }

    public static Logger getLogger(String name, ILoggerHandler... handlers) {
        Logger logger = LoggerFactory.getLogger(name);
        return getLogger(logger, handlers);
    }

    public static Logger getLogger(Class clazz, ILoggerHandler... handlers) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return getLogger(logger, handlers);
    }

    /**
     * Each call builds new handler instances, so per-handler state such as the DDing user cache
     * belongs to one logger.
     */
    protected static Logger getLogger(Logger logger) {
        ILoggerHandler[] handlers = null;
        handlers = new ILoggerHandler[]{
                new LoggerErrMailHandler(),
                new LoggerDDingHandler(),
                new LoggerQpidHandler()
        };
        return getLoggerProxy(logger, handlers);
    }

    protected static Logger getLogger(Logger logger, ILoggerHandler... handlers) {
        return getLoggerProxy(logger, handlers);
    }

    /**
     * 是否走日志采集
     *
     * @return
     */
    protected static boolean isLogCollect() {
        // Read on every call rather than cached.
        return ClientConfig.getConfig().getBooleanProperty("monitor.log.alert", false);
    }

    protected static Logger getLoggerProxy(final Logger logger, ILoggerHandler... handlers) {
        // Computed once per proxy. A null or empty handler array makes the proxy only forward
        // calls.
        boolean doHandler = !ArrayUtils.isEmpty(handlers);
        // The proxy implements the interfaces that the concrete logger class declares directly.
        return (Logger) Proxy.newProxyInstance(logger.getClass().getClassLoader(), logger.getClass().getInterfaces(), (proxy, method, args) -> {
            try {
                if (doHandler) {
                    for (ILoggerHandler handler : handlers) {
                        handler.doBefore(method, args);
                    }
                }
            } catch (Exception | Error e) {
                logger.error("日志前置处理器异常", e);
            }
            // args is null for no-argument methods such as isDebugEnabled(), and the handlers
            // receive that null.
            Object returnValue = method.invoke(logger, args);
            try {
                if (doHandler) {
                    for (ILoggerHandler handler : handlers) {
                        handler.doAfter(method, args);
                    }
                }
            } catch (Exception | Error e) {
                logger.error("日志后置处理器异常", e);
            }
            return returnValue;
        });
    }
}
