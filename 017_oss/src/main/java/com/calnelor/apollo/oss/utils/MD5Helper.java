package com.calnelor.apollo.oss.utils;

import com.calnelor.apollo.utils.MD5Util;

public class MD5Helper {

    /**
     * 16位 md5(作对象 key)
     */
    public static String encrypt16(String str) {
        return MD5Util.getHexMD5Str(str, 16);
    }
}
