/*
 * Disabled-service exception; its message constructor marks OSS as out of service via
 * OssException.
 */
package com.calnelor.apollo.oss.exception;

/**
 * 服务禁用异常
 */
public class DisableException extends OssException {
    public DisableException() {
    }

    public DisableException(String message) {
        super(message);
    }
}
