/*
 * Holds one blacklist record as strings: the signer and blacklisted companies' names and tax
 * numbers, a status, and remarks.
 */
package com.calnelor.local.crc.feedback.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * No equals or hashCode is generated, so two records with identical fields are still distinct
 * objects.
 */
@Getter
@Setter
public class XforceBlacklist {
    private String id;

    private String collectId;
    private String signerCompanyName;
    private String signerCompanyTaxNo;
    private String blackCompanyName;
    private String blackCompanyTaxNo;

    private String blackRemark;
    private String blackStatus;
    private String remark;
}
