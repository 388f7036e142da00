/*
 * Connection-pool exception; building it with a message marks OSS as out of service via
 * OssException.
 */
package com.calnelor.apollo.oss.exception;

/**
 * 阿里云连接池异常
 */
public class OssPoolException extends OssException {
    public OssPoolException() {
    }

    public OssPoolException(String message) {
        super(message);
    }
}
