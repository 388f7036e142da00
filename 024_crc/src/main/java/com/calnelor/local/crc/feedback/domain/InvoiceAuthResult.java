/*
 * Builds an invoice authentication result from a fastjson object. Fields whose names match are
 * copied directly, keys with different names are mapped by hand, and the code is derived from the
 * status.
 */
package com.calnelor.local.crc.feedback.domain;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.crc.commons.domain.InvoiceIdentity;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InvoiceAuthResult extends InvoiceIdentity {

    private String authStatus;

    private String amountWithTax;

    private String amountWithoutTax;

    private String taxAmount;

    private String effectiveTaxAmount;

    private String taxPeriod;

    private String periodDate;

    private String message;

    /**
     * Set by of from authStatus, which overrides any code key in the input.
     */
    private String code;

    public static InvoiceAuthResult of(JSONObject invoiceResult) {
        // Fills every field whose name matches a JSON key; the setters below then overwrite the
        // fields whose keys differ.
        InvoiceAuthResult authResult = invoiceResult.toJavaObject(InvoiceAuthResult.class);
        // getString yields null for a missing key, so an absent key clears any value that
        // toJavaObject set.
        authResult.setTaxPeriod(invoiceResult.getString("authTaxPeriod"));
        authResult.setPeriodDate(invoiceResult.getString("authBussiDate"));
        authResult.setMessage(invoiceResult.getString("authRemark"));
        // code is "1" only when the auth status is "8", otherwise "-1"
        authResult.setCode("8".equals(authResult.getAuthStatus()) ? "1" : "-1");
        return authResult;
    }
}
