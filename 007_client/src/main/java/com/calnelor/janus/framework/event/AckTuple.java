package com.calnelor.janus.framework.event;

/**
 * 消息处理回执：status 处理结果，message 说明
 */
public class AckTuple<A, B> {

    public final A status;
    public final B message;

    public AckTuple(A status, B message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "(" + status + ", " + message + ")";
    }

    public A getStatus() {
        return status;
    }

    public B getMessage() {
        return message;
    }
}
