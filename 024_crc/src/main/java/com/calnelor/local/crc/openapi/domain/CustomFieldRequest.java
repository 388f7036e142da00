/*
 * Names one custom field, by type and value, for the identified invoice under a business number.
 */
package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class CustomFieldRequest extends InvoiceIdentity{

    private String customFieldType;
    private String customFieldValue;
    private String businessNo;

}
