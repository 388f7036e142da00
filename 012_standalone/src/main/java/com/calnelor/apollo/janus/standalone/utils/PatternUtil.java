package com.calnelor.apollo.janus.standalone.utils;

/**
 * 接口路径转为路由键：路径变量 {xxx} 换成 *
 */
public class PatternUtil {

    public static String convertPattern(String path) {
        if (path == null) {
            return "";
        }
        return path.replaceAll("\\{[^}/]*}", "*");
    }
}
