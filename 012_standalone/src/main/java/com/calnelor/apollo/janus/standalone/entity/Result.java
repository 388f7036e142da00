package com.calnelor.apollo.janus.standalone.entity;

import org.springframework.http.HttpStatus;

/**
 * 接口返回结果，code 为 "200" 时成功
 */
public class Result<T> {

    private String code;
    private String message;
    private T result;

    public Result(int code, String message) {
        this.code = String.valueOf(code);
        this.message = message;
    }

    public static <T> Result<T> ok() {
        return new Result<>(HttpStatus.OK.value(), "success");
    }

    public static <T> Result<T> ok(T result) {
        Result<T> ok = ok();
        ok.result = result;
        return ok;
    }

    public static <T> Result<T> serverError(String message) {
        return new Result<>(HttpStatus.INTERNAL_SERVER_ERROR.value(), message);
    }

    public static <T> Result<T> invalidParam(String message) {
        return new Result<>(HttpStatus.BAD_REQUEST.value(), message);
    }

    public boolean isSuccess() {
        return String.valueOf(HttpStatus.OK.value()).equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
