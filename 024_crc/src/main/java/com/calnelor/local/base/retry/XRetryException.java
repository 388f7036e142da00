package com.calnelor.local.base.retry;

/**
 * @XRetry 方法失败: 已安排重试, 或已超过重试期限. cause 为原异常
 */
public class XRetryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XRetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
