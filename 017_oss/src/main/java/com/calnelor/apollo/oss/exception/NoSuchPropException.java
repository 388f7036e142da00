/*
 * Configuration exception; building it with a message marks OSS as out of service via
 * OssException.
 */
package com.calnelor.apollo.oss.exception;

/**
 * oss配置异常
 */
public class NoSuchPropException extends OssException {
    public NoSuchPropException() {
    }

    public NoSuchPropException(String message) {
        super(message);
    }
}
