package com.calnelor.apollo.components.zkh.util;

import com.calnelor.apollo.utils.JacksonUtil;

public class JsonUtils {

    public static String writeObjectToJson(Object object) {
        return JacksonUtil.getInstance().toJson(object);
    }
}
