/*
 * Holds one invoice of a claims sheet, adding claim, company and business tag fields to the
 * inherited invoice identity, and converts itself into an InvoiceBusinessStatus.
 */
package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClaimsSheetInvoice extends InvoiceIdentity {

    private String claimUse;
    private String claimNo;
    private String accountTime;
    private String originCode;
    //业务大类
    private String bizTag2;
    //业务小类
    private String bizTag3;
    private String bizTag5;
    private String companyName;
    private String errorMessage;

    /**
     * Copies invoice code and number, maps companyName to chargeUpPerson and claimNo to
     * businessNo, and carries originCode and the three tags; claimUse and errorMessage are not
     * copied.
     */
    public InvoiceBusinessStatus toInvoiceBusinessStatus() {
        // Passes accountTime with the yyyy-MM-dd input pattern and yyyyMMdd output pattern, so a
        // dashed date becomes eight digits.
        String businessDate = XDateUtils.convertForDate(getAccountTime(), "yyyy-MM-dd", "yyyyMMdd");

        InvoiceBusinessStatus businessStatus = new InvoiceBusinessStatus();
        businessStatus.setInvoiceCode(getInvoiceCode());
        businessStatus.setInvoiceNo(getInvoiceNo());
        businessStatus.setChargeUpPerson(getCompanyName());
        businessStatus.setBusinessNo(getClaimNo());
        businessStatus.setBusinessDate(businessDate);
        businessStatus.setOriginCode(getOriginCode());
        businessStatus.setBizTag2(bizTag2);
        businessStatus.setBizTag3(bizTag3);
        businessStatus.setBizTag5(bizTag5);
        return businessStatus;
    }

}
