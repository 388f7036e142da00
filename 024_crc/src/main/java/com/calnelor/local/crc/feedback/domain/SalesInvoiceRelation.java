/*
 * Links one invoice item to one sales bill item, recording the amount with tax, the amount without
 * tax and the tax amount.
 */
package com.calnelor.local.crc.feedback.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Equality compares all eight fields, and BigDecimal equality depends on scale, so amounts of 1.0
 * and 1.00 make relations unequal.
 */
@Data
@EqualsAndHashCode
public class SalesInvoiceRelation implements Serializable {
    private static final long serialVersionUID = 727749268753120345L;

    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    private Long preInvoiceId;
    private Long preInvoiceItemId;
    private String salesbillItemExternalId;
    private Long salesbillItemId;
    private String salesbillItemNo;
    private BigDecimal taxAmount;
}
