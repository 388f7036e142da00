package com.calnelor.apollo.oss.model;

/**
 * 待写入oss的字符串
 */
public class OssStringModel {

    private final String key;

    private final String value;

    /** value 的 UTF-8 字节数 */
    private final int byteLength;

    public OssStringModel(String key, String value, int byteLength) {
        this.key = key;
        this.value = value;
        this.byteLength = byteLength;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getByteLength() {
        return byteLength;
    }
}
