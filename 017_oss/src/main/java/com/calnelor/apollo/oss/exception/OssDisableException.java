/*
 * Checked exception declared by the ApolloOssServe entry points; its message constructor also logs
 * the message at error level.
 */
package com.calnelor.apollo.oss.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云OSS服务被禁用异常
 */
public class OssDisableException extends Exception {
    private static Logger LOGGER = LoggerFactory.getLogger(OssDisableException.class);

    public OssDisableException() {
    }

    public OssDisableException(String message) {
        super(message);
        LOGGER.error(message);
    }
}
