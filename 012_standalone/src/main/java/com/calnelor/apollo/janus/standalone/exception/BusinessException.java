package com.calnelor.apollo.janus.standalone.exception;

/**
 * 业务异常，code 为返回给调用方的错误码
 */
public class BusinessException extends RuntimeException {

    private final int code;

    public BusinessException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
