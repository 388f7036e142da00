/*
 * Gathers the names of the message queues the client works with as public string constants, each
 * described by its Chinese Javadoc.
 */
package com.calnelor.apollo.client;

/**
 * The values are compile-time constants, so Java inlines them into the classes that use them, and
 * those classes must be recompiled when a value changes.
 */
public final class QueueNames {
  /**
   * 销项对账数据
   */
  public static final String SALES_BILL_UPLOAD = "salesBillUpload";

  /**
   * 销项对账结果
   */
  public static final String SALES_BILL_RESULT = "salesBillResult";

  /**
   * 操作结果回调
   */
  public static final String SALES_BILL_ACTION_RESULT = "salesBillActionResult";

  /**
   * 销项对账数据之 excel 推送
   */
  public static final String SALES_BILL_EXCEL_PUSH = "salesBillExcelPush";


  /**
   * 销项对账数据之 发票 推送
   */
  public static final String SALES_BILL_INVOICE_PUSH = "salesBillInvoicePush";


  /**
   * 销项对账之操作 JDE Action 接口调用
   */
  public static final String SALES_BILL_OPERATIONACTION = "SalesBillIOperationAction";


  /**
   * 进项发票推送
   */
  public static final String INVOICE_PURCHASER_PUSH = "invoicePurchaserPush";


  /**
   * 销项发票认证状态
   */
  public static final String INVOICE_AUTH_UPLOAD = "invoiceAuthUpload";

  /**
   * 销项发票确认状态回调
   */
  public static final String INVOICE_AUTH_UPLOAD_RESULT = "invoiceAuthUploadResult";
}
