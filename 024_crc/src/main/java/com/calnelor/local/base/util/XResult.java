package com.calnelor.local.base.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 统一返回结果: {code, msg, data}. 平台报文用 {code, message, result}, 取 msg/data 时兼容这两个键.
 * code "1" 为成功.
 */
public class XResult extends JSONObject {

    private static final long serialVersionUID = 1L;

    public static final String CODE_OK = "1";
    public static final String CODE_FAIL = "0";

    public XResult() {
        super(true);
    }

    public static XResult ok() {
        return of(CODE_OK, "成功");
    }

    public static XResult ok(String msg) {
        return of(CODE_OK, msg);
    }

    public static XResult ok(String msg, Object data) {
        return of(CODE_OK, msg, data);
    }

    public static XResult fail() {
        return of(CODE_FAIL, "失败");
    }

    public static XResult fail(String msg) {
        return of(CODE_FAIL, msg);
    }

    public static XResult of(String code, String msg) {
        XResult result = new XResult();
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }

    public static XResult of(String code, String msg, Object data) {
        return of(code, msg).setData(data);
    }

    public static XResult of(Map<String, Object> map) {
        XResult result = new XResult();
        result.putAll(map);
        return result;
    }

    public boolean isOk() {
        return CODE_OK.equals(getCode());
    }

    public String getCode() {
        return getString("code");
    }

    public XResult setCode(String code) {
        put("code", code);
        return this;
    }

    public XResult setCode(int code) {
        put("code", code);
        return this;
    }

    public String getMsg() {
        return containsKey("msg") ? getString("msg") : getString("message");
    }

    public XResult setMsg(String msg) {
        put("msg", msg);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) (containsKey("data") ? get("data") : get("result"));
    }

    public XResult setData(Object data) {
        put("data", data);
        return this;
    }

    public JSONObject getJSONData() {
        return containsKey("data") ? getJSONObject("data") : getJSONObject("result");
    }

    /**
     * 把 oldKey 的值放到 newKey 下
     */
    public XResult fluentSet(String newKey, String oldKey) {
        put(newKey, get(oldKey));
        return this;
    }
}
