package com.calnelor.apollo.jx;

/**
 * 转换方式(TransformItemConfig.jxTypeCode)
 */
public enum JXType {
    /** 按 json-path 新增节点 */
    JSON_ADD(1),
    /** 按 json-path 删除节点 */
    JSON_DELETE(2),
    /** 按 json-path 重命名节点 */
    JSON_RENAME(3),
    /** 按模板转换成新 json */
    JSON2JSON(4);

    private final int code;

    JXType(int code) {
        this.code = code;
    }

    public static JXType get(Integer code) {
        for (JXType jxType : values()) {
            if (null != code && jxType.code == code) {
                return jxType;
            }
        }
        return null;
    }
}
