/*
 * A Lombok data holder that pairs one invoice number with its invoice code.
 */
package com.calnelor.local.land.model;

import lombok.Data;

@Data
public class JcBillInvoice {
  /**
   * 发票号码
   */
  private String invoiceNo;
  /**
   * 发票代码
   */
  private String invoiceCode;
}
