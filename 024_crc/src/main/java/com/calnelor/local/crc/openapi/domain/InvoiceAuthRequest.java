/*
 * Extends the invoice identity with the tenant, customer, origin, tax period and use values sent
 * with an auth request.
 */
package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class InvoiceAuthRequest extends InvoiceIdentity {

    private String xcode;
    private String customerNo;
    private String tenantCode;
    private String originCode;

    private String taxPeriod;
    private String authUse;

}
