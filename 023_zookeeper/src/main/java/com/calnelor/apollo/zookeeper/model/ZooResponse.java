/*
 * Result envelope holding a numeric code, a message and an optional data payload: the ok factories
 * set code 0 and the err factories set code 1. The no-argument ok() and err() supply the messages
 * "success" and "failed". The constructors are protected, so unrelated classes outside the package
 * build instances only through the factories. toString renders the whole object as JSON through
 * JacksonUtil.
 */
package com.calnelor.apollo.zookeeper.model;

import com.calnelor.apollo.utils.JacksonUtil;

import java.io.Serializable;

public class ZooResponse implements Serializable {

    /**
     * 0 √
     * 1 ×
     */
    private Integer code = 0;

    /**
     * message or json txt
     */
    private String msg;

    /**
     * data
     */
    private Object data;

    protected ZooResponse(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    protected ZooResponse(Integer code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static ZooResponse ok() {
        return new ZooResponse(0, "success");
    }

    public static ZooResponse ok(String msg) {
        return new ZooResponse(0, msg);
    }

    public static ZooResponse ok(String msg, Object data) {
        return new ZooResponse(0, msg, data);
    }


    public static ZooResponse err() {
        return new ZooResponse(1, "failed");
    }

    public static ZooResponse err(String msg) {
        return new ZooResponse(1, msg);
    }


    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    /**
     * data is the only field with a setter, so code and msg stay fixed after construction while a
     * payload can still be attached later.
     */
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return JacksonUtil.getInstance().toJson(this);
    }
}
