/*
 * Builds two JSON reply shapes with fastjson. The first is a flat status/message/result object
 * where "1" means success and "0" failure. The second is an OpenApi-style object with a header
 * holding code and msg, plus a body.
 */
package com.calnelor.apollo.client.utils;

import com.alibaba.fastjson.JSONObject;

public class ResponseUtil {
    public static JSONObject respJson(String status, String message, Object obj){
        JSONObject jo = new JSONObject();
        jo.put("status", status);
        jo.put("message", message);
        // A null obj leaves the result key out entirely rather than storing null.
        if(null != obj){
            jo.put("result", obj);
        }
        return jo;
    }
    public static JSONObject respOpenApiToJson(String code, String msg, Object body){
        JSONObject header = new JSONObject();
        header.put("code", code);
        header.put("msg", msg);
        JSONObject jo = new JSONObject();
        jo.put("header", header);
        jo.put("body", body);
        return jo;
    }
    public static JSONObject respOpenApiToJsonFail( ){
        JSONObject header = new JSONObject();
        // The code here is the integer 0, while respOpenApiToJson stores whatever string it
        // receives.
        header.put("code", 0);
        header.put("msg", "当前请求失败，请重试！");
        JSONObject jo = new JSONObject();
        jo.put("header", header);
        jo.put("body", "当前请求失败，请重试！");
        return jo;
    }

    public static JSONObject respJsonSuccess(String message)
    {
        return respJson("1", message, null);
    }

    public static JSONObject respJsonSuccess(String message, Object obj)
    {
        return respJson("1", message, obj);
    }

    public static JSONObject respJsonFail(String message)
    {
        return respJson("0", message, null);
    }

    public static JSONObject respJsonFail(String message, Object obj)
    {
        return respJson("0", message, obj);
    }
}
