/*
 * Adds an origin code string to the shared invoice verification result; equality and toString
 * include the inherited fields.
 */
package com.calnelor.local.land.model;

import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class InvoiceVerifyResultDto extends InvoiceVerifyResult {

  private String originCode;
}
