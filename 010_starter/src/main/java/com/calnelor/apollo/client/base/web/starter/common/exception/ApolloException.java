package com.calnelor.apollo.client.base.web.starter.common.exception;

/**
 * 客户端运行时异常
 */
public class ApolloException extends RuntimeException {

    public ApolloException(String message) {
        super(message);
    }
}
