/*
 * Groups one SalesBillMain header with its SalesBillDetails line items.
 */
package com.calnelor.local.crc.openapi.domain;

import lombok.Data;

import java.util.List;

@Data
public class SalesBillRequest {
    private SalesBillMain salesBillMain;

    private List<SalesBillDetails> salesBillDetails;
}
