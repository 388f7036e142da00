package com.calnelor.apollo.client.utils;

import com.calnelor.apollo.utils.IOUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * JSON 与流的常用转换
 */
public class CommonTools {

    public static String writeObjectToJson(Object obj) {
        return JacksonUtil.getInstance().toJson(obj);
    }

    public static String writeMapToJson(Map map) {
        return JacksonUtil.getInstance().toJson(map);
    }

    /**
     * 读完输入流，按 UTF-8 转为字符串
     */
    public static String convertStreamToString(InputStream in) throws IOException {
        return new String(IOUtil.changeFileToByte(in), StandardCharsets.UTF_8);
    }
}
