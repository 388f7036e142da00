/*
 * Shortens a path by factoring out a repeated piece and restores it later. zipS finds the longest
 * substring shared by the first path segment and the rest, replaces every occurrence with {@} and
 * appends @@ plus that substring. uzipS reverses this.
 */
package com.calnelor.apollo.janus.standalone.utils;

import org.apache.commons.lang3.StringUtils;

public class CommonSubString {

    /**
     * 压缩：求第一段路径与其余部分的最长公共子串，用 {@} 替换，并把该子串追加在 @@ 之后；
     * 只有压缩后更短时才采用
     */
    public static String zipS(String file) {
        int fromIndex = 1;
        if (file.startsWith("/")) {
            fromIndex++;
        }
        // Example: "/service/service/service" splits into "/service" and the rest. The shared
        // "/service" gives "{@}{@}{@}@@/service", 19 bytes against 24, so the shorter form is
        // kept.
        int index = file.indexOf("/", fromIndex);
        if (index < 0) {
            return file;
        }
        String s1 = file.substring(0, index);
        String s2 = file.substring(index);
        String maxSubString = getMaxSubString(s1, s2);
        if (StringUtils.isNotBlank(maxSubString)) {
            String newfile = file.replace(maxSubString, "{@}") + "@@" + maxSubString;
            if ((newfile.getBytes().length < (file.getBytes().length))) {
                return newfile;
            }
        }
        return file;
    }

    public static String uzipS(String file) {
        if (file.indexOf("@@") > -1 && file.indexOf("{@}") > -1) {
            String[] ss = file.split("@@");
            // Everything after the first @@ is the removed substring, and each {@} before it is
            // replaced with that substring.
            return ss[0].replace("{@}", ss[1]);
        }
        return file;
    }

    /**
     * 获取两个字符串的最大公共子串，没有时返回空串
     */
    public static String getMaxSubString(String str1, String str2) {

        // 定义两个字符串,最大值和最小值
        String max = "";
        String min = "";

        // 判断str1与str2的长度,将长度较大值赋给max,较小值赋给min
        max = str1.length() > str2.length() ? str1 : str2;
        min = max == str1 ? str2 : str1;

        // 外层控制截取长度由长到短,内层在min中滑动截取,在max中查找
        for (int x = 0; x < min.length(); x++) {
            int y = 0;
            // Windows of length min.length() - x slide across min, longest length first, so the
            // first hit is a longest common substring and the leftmost one of that length. An
            // empty min skips the loops and yields "".
            for (int z = (min.length() - x); z != min.length() + 1; z++) {
                String temp = min.substring(y, z);
                if (max.contains(temp)) {
                    return temp;
                }
                y++;
            }
        }
        return "";
    }

}
