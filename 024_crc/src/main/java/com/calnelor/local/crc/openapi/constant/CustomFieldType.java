/*
 * Enumerates the custom invoice fields, each pairing a field key such as bizTag2 with a display
 * description.
 */
package com.calnelor.local.crc.openapi.constant;

public enum CustomFieldType {

    //即征即退 bizTag1
    DRAWBACK("bizTag1", "即征即退"),
    //业务大类 bizTag2
    CATEGORY("bizTag2", "业务大类"),
    //业务小类 bizTag3
    SUBCATEGORY("bizTag3", "业务小类"),
    ;

    String fieldName;
    String fieldDesc;

    CustomFieldType(String fieldName, String fieldDesc) {
        this.fieldName = fieldName;
        this.fieldDesc = fieldDesc;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Joins both values, so CATEGORY prints as its description followed by [bizTag2].
     */
    @Override
    public String toString() {
        return fieldDesc + "[" + fieldName + "]";
    }
}
