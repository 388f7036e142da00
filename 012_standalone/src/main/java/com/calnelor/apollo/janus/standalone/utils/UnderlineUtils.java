package com.calnelor.apollo.janus.standalone.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 路径变量名去中划线转驼峰：/a/{user-id} -> /a/{userId}，路径其余部分不变
 */
public class UnderlineUtils {

    private static final Pattern VARIABLE = Pattern.compile("\\{[^}/]*}");

    public static String deleteMiddleLine(String path) {
        Matcher matcher = VARIABLE.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            StringBuilder name = new StringBuilder();
            boolean upper = false;
            for (char c : matcher.group().toCharArray()) {
                if (c == '-') {
                    upper = true;
                } else {
                    name.append(upper ? Character.toUpperCase(c) : c);
                    upper = false;
                }
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(name.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
