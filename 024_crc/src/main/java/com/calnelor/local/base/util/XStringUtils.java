package com.calnelor.local.base.util;

public class XStringUtils {

    /**
     * 去掉首尾的空白和标点(中英文); 通配符 * 保留
     */
    public static String trimPunctuation(String str) {
        return str == null ? null : str.replaceAll("^[\\p{P}\\s&&[^*]]+|[\\p{P}\\s&&[^*]]+$", "");
    }
}
