package com.calnelor.apollo.components.zkh.util;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Tools {

    //税控按GBK字节计长度
    private static final Charset GBK = Charset.forName("GBK");

    private static final char[] CHARS = ("abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 20位随机数
     */
    public static String get20UUID() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    /**
     * 8位短UUID
     */
    public static String generateShortUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int x = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            sb.append(CHARS[x % 62]);
        }
        return sb.toString();
    }

    /**
     * 字节长度(中文2字节)
     */
    public static int length(String str) {
        return str.getBytes(GBK).length;
    }

    /**
     * 按字节截取，不截断半个汉字
     */
    public static String bSubstring(String str, int length) throws Exception {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            String c = new String(Character.toChars(cp));
            n += c.getBytes(GBK).length;
            if (n > length) {
                break;
            }
            sb.append(c);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
