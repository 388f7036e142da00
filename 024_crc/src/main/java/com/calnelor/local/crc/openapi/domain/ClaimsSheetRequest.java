/*
 * Carries a claims sheet header, with claim, account time, origin and company fields, plus the
 * list of invoices it covers.
 */
package com.calnelor.local.crc.openapi.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ClaimsSheetRequest {

    private String claimUse;
    private String claimNo;
    private String accountTime;
    private String originCode;
    private String companyName;
    private List<ClaimsSheetInvoice> invoiceData;

}
