package com.calnelor.local.ssdp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * SSDP 报文: 请求 {"BUS_DATA": 业务数据}, 应答 {"RETURN_CODE", "RETURN_DESC", "RETURN_DATA"}
 */
public class SsdpUtils {

    public static final String BUS_DATA = "BUS_DATA";
    public static final String RETURN_CODE = "RETURN_CODE";
    public static final String RETURN_DESC = "RETURN_DESC";
    public static final String RETURN_DATA = "RETURN_DATA";

    /**
     * 取报文中的业务数据(JSONObject 或 JSONArray; 为字符串时按 JSON 解析); 没有 BUS_DATA 时为整个报文
     */
    public static Object extractRequestData(String original) {
        JSONObject envelope = JSON.parseObject(original);
        if (envelope == null || !envelope.containsKey(BUS_DATA)) {
            return envelope;
        }
        Object data = envelope.get(BUS_DATA);
        return data instanceof String ? JSON.parse((String) data) : data;
    }
}
