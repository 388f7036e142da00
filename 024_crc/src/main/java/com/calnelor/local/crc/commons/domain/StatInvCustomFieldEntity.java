/*
 * Record of a custom field update stored in t_stat_inv_custom_field, holding a business number
 * with one field type and its value on top of the shared base columns. Each row carries a single
 * type and value pair, so several fields for one business number take several rows.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * <pre>
 *     扩展字段接口
 * </pre>
 */
@TableName("t_stat_inv_custom_field")
public class StatInvCustomFieldEntity extends StatInvAbstractEntity {

    private static final long serialVersionUID = 1L;

    @TableField("BUSINESS_NO")
    private String businessNo;

    @TableField("FIELD_TYPE")
    private String fieldType;

    /**
     * The value is plain text whatever the field type names, so any conversion happens outside
     * this class.
     */
    @TableField("FIELD_VALUE")
    private String fieldValue;

    public StatInvCustomFieldEntity setBusinessNo(final String businessNo) {
        this.businessNo = businessNo;
        return this;
    }

    public StatInvCustomFieldEntity setFieldType(final String fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public StatInvCustomFieldEntity setFieldValue(final String fieldValue) {
        this.fieldValue = fieldValue;
        return this;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
