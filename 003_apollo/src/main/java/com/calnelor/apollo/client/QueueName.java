package com.calnelor.apollo.client;

/**
 * 队列名称
 *
 */
public class QueueName {

    /**
     * 集成平台-推送
     */
    public static final String SELLER_INVOICE_PUSH = "sellerInvoicePush";
    /**
     * 集成平台-指令结果
     */
    public static final String SELLER_INVOICE_INSTRUCTION_RESULT = "sellerInvoiceInstructionResult";
    /**
     * 集成平台-购方推送
     */
    public static final String INVOICE_PURCHASER_PUSH = "invoicePurchaserPush";
    /**
     * 即兑结果
     */
    public static final String SETTLEMENT_RESULT = "settlementResult";


}
