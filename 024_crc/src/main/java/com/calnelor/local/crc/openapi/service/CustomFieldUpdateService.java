/*
 * Contract for updating a custom field; the default helpers write a CustomFieldType's field name
 * into the request, then call the abstract method on the Spring bean.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.SpringUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.constant.CustomFieldType;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;

public interface CustomFieldUpdateService {

    XResult updateCustomField(CustomFieldRequest customFieldRequest);

    /**
     * 功能描述: 根据指定输入的customFieldType
     */
    default XResult updateCustomField(CustomFieldType customFieldType,
                                      CustomFieldRequest customFieldRequest) {
        // This stores the enum's field name, not the enum itself, and replaces any value the
        // caller had set; a null customFieldType throws NullPointerException here.
        customFieldRequest.setCustomFieldType(customFieldType.getFieldName());
        return SpringUtils.getContext().getBean(CustomFieldUpdateService.class)
                .updateCustomField(customFieldRequest);
    }

    /**
     * The DRAWBACK, CATEGORY and SUBCATEGORY helpers differ only in the enum they pass.
     */
    default XResult updateDrawback(CustomFieldRequest customFieldRequest) {
        return updateCustomField(CustomFieldType.DRAWBACK, customFieldRequest);
    }

    default XResult updateCategory(CustomFieldRequest customFieldRequest) {
        return updateCustomField(CustomFieldType.CATEGORY, customFieldRequest);
    }

    default XResult updateSubCategory(CustomFieldRequest customFieldRequest) {
        return updateCustomField(CustomFieldType.SUBCATEGORY, customFieldRequest);
    }
}
