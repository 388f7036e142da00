/*
 * Lists the invoice categories InvoiceChecker returns, each with a numeric code, a full name and a
 * short name; UNKNOW, code 0, is the fallback for codes not recognized.
 */
package com.calnelor.apollo.utils.business;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * <pre>
 *      发票类型.
 * </pre>
 */
public enum InvoiceType {
    /** 未知 */
    UNKNOW(0, "未知发票", "未知"),
    /** 增值税专用发票 */
    SPECIAL_INVOICE(1, "增值税专用发票", "专票"),
    /** 增值税普通发票 */
    PLAIN_INVOICE(2, "增值税普通发票", "普票"),
    /** 货运专票 */
    FREIGHT_SPECIAL_INVOICE(3, "货运专票", "货运专票"),
    /** 增值税电子普通发票 */
    ELECTRONIC_PLAIN_INVOICE(4, "增值税电子普通发票", "电子普票"),
    /** 折叠发票 */
    FOLD_PLAIN_INVOICE(5, "增值税普通发票（折叠票）", "折叠普票"),
    /** 卷票 */
    ROLL_PLAIN_INVOICE(6, "增值税普通发票（卷票）", "卷式普票"),
    /** 机动车销售统一发票 */
    MOTOR_VEHICLES_UNIFORM_INVOICE(7, "机动车销售统一发票", "机动车销售统一发票"),
    /** 二手车销售统一发票 */
    USED_CAR_SALES_UNIFORM_INVOICE(8, "二手车销售统一发票", "二手车销售统一发票"),
    /** 通栏式发票 */
    COLUMN_INVOICE(9, "通栏式发票", "通栏式发票"),
    /**
     * check12CodeType0Ex returns this for 12-digit codes that start with 0 and end in "12".
     */
    TOLL_ELECTRONIC_ORDINARY_INVOICE(10, "通行费电子普通发票", "通行费电子普通发票"); 
    /** 发票类型代码 */
    private int typeCode;
    /** 短名称 */
    private String typeShortName;
    /** 发票种类 */
    private String typeName;
    /**
     * 构造函数
     * @param name
     */
    private InvoiceType(int code, String name, String shortName) {
        // The constructor takes the full name before the short name, the reverse of the field
        // order, so keep new constants in (code, full, short) order.
        typeCode = code;
        typeName = name;
        typeShortName = shortName;
    }
    
    public int getTypeCode() {
        return typeCode;
    }
    /**
     * @return the typeShortName
     */
    public String getTypeShortName() {
        return typeShortName;
    }
    /**
     * @return the typeName
     */
    public String getTypeName() {
        return typeName;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Uses the Commons Lang JSON style, so printing a constant shows its three fields as a
        // JSON-like object rather than the constant name. name() still returns the constant name.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("typeCode", typeCode)
            .append("typeShortName", typeShortName)
            .append("typeName", typeName)
            .toString();
    }
    
}
