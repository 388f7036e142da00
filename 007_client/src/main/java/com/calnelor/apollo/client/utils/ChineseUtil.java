package com.calnelor.apollo.client.utils;

import java.util.regex.Pattern;

/**
 * 中文判断（部分请求头不允许中文）
 */
public class ChineseUtil {
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    public static boolean hasChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
