/*
 * Adds a list of invoice number and code pairs to the sales bill upload request; equality and
 * toString include the inherited fields.
 */
package com.calnelor.local.land.model;

import com.calnelor.local.crc.openapi.domain.SalesBillRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 集采单据
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class JcBillRequest extends SalesBillRequest {

  private List<JcBillInvoice> invoiceList;

}
