/*
 * Holds connection and routing settings as static constants, all but one read from ClientConfig
 * when the class is first initialized. The two listeners use the app key and the status-update URL
 * for their HTTP call, and the exchange and routing-key pairs for their acknowledgement and result
 * messages. The values are never re-read, so a changed property has no effect on a class that is
 * already initialized. An exception while reading any property fails initialization of the whole
 * class.
 */
package com.calnelor.apollo.client;

import com.calnelor.apollo.config.ClientConfig;

/**
 * 配置信息
 */
public final class ZKH {
    /**
     * A string literal makes this a compile-time constant that is inlined at each use. Reading it
     * therefore neither initializes ZKH nor touches ClientConfig.
     */
    public static final String XFORCE_CLIENT_RUNTIME_NAME = "示例企业核心客户端[3.0]";
    /**
     * Initializers run once, top to bottom, during class initialization, and each one calls
     * getConfig separately.
     */
    public static final String GROUPFLAG = ClientConfig.getConfig().getProperty("client.groupFlag");
    public static final String APP_KEY = ClientConfig.getConfig().getProperty("appKey");
    /**
     * The listeners POST to this URL, sending APP_KEY together with the request data.
     */
    public static final String modifyTpStatusURL = ClientConfig.getConfig().getProperty("modifyTpStatusURL");//修改第三方状态
    public static final String applyBillURL = ClientConfig.getConfig().getProperty("applyBillURL");//申请开票
    public static final String swiftSettlementHandleURL = ClientConfig.getConfig().getProperty("swiftSettlementHandleURL");//即兑结果
    public static final String sellerInvoiceInstructionURL = ClientConfig.getConfig().getProperty("sellerInvoiceInstructionURL");//指令状态


    /*即兑结果*/
    public static final String SETTLEMENT_RESULT_EXCHANGE = ClientConfig.getConfig().getProperty("SETTLEMENT_RESULT_EXCHANGE");
    public static final String SETTLEMENT_RESULT_ROUTING_KEY = ClientConfig.getConfig().getProperty("SETTLEMENT_RESULT_ROUTING_KEY");


    //卖方队列
    public static final String SELLER_EXCHANGE = ClientConfig.getConfig().getProperty("SELLER_EXCHANGE");
    public static final String SELLER_ROUTING_KEY = ClientConfig.getConfig().getProperty("SELLER_ROUTING_KEY");


    /*购方推送*/
    public static final String INVOICE_PURCHASER_PUSH_EXCHANGE = ClientConfig.getConfig().getProperty("INVOICE_PURCHASER_PUSH_EXCHANGE");
    public static final String INVOICE_PURCHASER_PUSH_ROUTING_KEY = ClientConfig.getConfig().getProperty("INVOICE_PURCHASER_PUSH_ROUTING_KEY");
    /*业务处理完毕通知*/
    public static final String BUSINESS_PROCESS_EXCHANGE = ClientConfig.getConfig().getProperty("BUSINESS_PROCESS_EXCHANGE");
    /**
     * The listeners publish the result through this pair after the status-update call returns a
     * response.
     */
    public static final String BUSINESS_PROCESS_ROUTING_KEY = ClientConfig.getConfig().getProperty("BUSINESS_PROCESS_ROUTING_KEY");
    /*返回VC信息*/
    public static final String EXCHANGE = ClientConfig.getConfig().getProperty("EXCHANGE");
    /**
     * Both listeners send their acknowledgement through this pair before any other processing.
     */
    public static final String ROUTING_KEY = ClientConfig.getConfig().getProperty("ROUTING_KEY");

   public static final String HTTPHOST = ClientConfig.getConfig().getProperty("HTTPHOST");
   public static final String AUTHENTICATION = ClientConfig.getConfig().getProperty("AUTHENTICATION");
   public static final String invoiceVerifyUpload = ClientConfig.getConfig().getProperty("invoiceVerifyUpload");
   public static final String invoiceVerifyResult = ClientConfig.getConfig().getProperty("invoiceVerifyResult");
   public static final String APOLLO_CUSTOMER_NO = ClientConfig.getConfig().getProperty("APOLLO_CUSTOMER_NO");
}
