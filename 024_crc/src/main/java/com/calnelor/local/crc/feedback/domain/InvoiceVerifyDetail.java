/*
 * Holds one line item of an invoice verification. Money and quantity values are BigDecimal, while
 * rate, spec and date-range values stay strings. Lombok @Data generates accessors, equals and
 * hashCode.
 */
package com.calnelor.local.crc.feedback.domain;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class InvoiceVerifyDetail implements Serializable {

    private BigDecimal unitPrice;
    private BigDecimal amountWithoutTax;
    private String itemSpec;
    private String goodsTaxNo;
    private BigDecimal quantity;
    private String licensePlateNum;
    private String quantityUnit;
    private String taxRate;
    private String type;
    private String cargoName;
    private BigDecimal taxAmount;
    private BigDecimal amountWithTax;
    private String currentDateStart;
    private String currentDateEnd;
    private String taxRateType;
}
