package com.calnelor.local.base.retry;

/**
 * 业务抛出它表示这次调用应当重试
 */
public class XRetriableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XRetriableException(String message) {
        super(message);
    }

    public XRetriableException(String message, Throwable cause) {
        super(message, cause);
    }
}
