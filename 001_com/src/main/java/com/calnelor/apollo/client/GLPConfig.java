/*
 * Holds the client's settings as static constants, most of them read once from
 * ClientConfig.getConfig() by property key when the class is first loaded, so their values stay
 * fixed for as long as the class is loaded. Each remote call pairs a WSURL constant with a
 * NAMESPACEID constant. The thread settings are kept as strings, and callers turn them into
 * numbers with Integer.parseInt each time they use them.
 */
package com.calnelor.apollo.client;

import com.calnelor.apollo.config.ClientConfig;

public final class GLPConfig {
    /**
     * 核心客户端
     */
    public final static String XFORCE_CLIENT_RUNTIME_NAME = "示例发票核心客户端（3.0）";

    public final static String APP_KEY = ClientConfig.getConfig().getProperty("client.appKey");

    /**
     * This is the same client.userId key that ApplicationWare reads directly when it builds the
     * MCFactory connection.
     */
    public final static String USER_ID = ClientConfig.getConfig().getProperty("client.userId");

    /**
     * A fixed literal, not read from the properties like its neighbours.
     */
    public final static String GROUPFLAG = "PLS";

    public final static String JDE_WSHEADER_USERNAME = ClientConfig.getConfig().getProperty("jde.wsheader.username");

    public final static String JDE_WSHEADER_PASSWORD = ClientConfig.getConfig().getProperty("jde.wsheader.password");

    //===============销项单据回传============================
    public final static String JDE_SALESBILLBACK_WSURL = ClientConfig.getConfig().getProperty("jde.salesbillback.wsurl");

    public final static String JDE_SALESBILLBACK_NAMESPACEID = ClientConfig.getConfig().getProperty("jde.salesbillback.namespaceid");


    //============发票池============================
    public final static String JDE_INVOICEPOOL_WSURL = ClientConfig.getConfig().getProperty("jde.invoicepool.wsurl");

    /**
     * PurchaserInvoiceSendErpThread passes this namespace to HttpClientUtil.getSoapXml to wrap its
     * SOAP body, then posts the envelope to JDE_INVOICEPOOL_WSURL.
     */
    public final static String JDE_INVOICEPOOL_NAMESPACEID = ClientConfig.getConfig().getProperty("jde.invoicepool.namespaceid");


    //===========================销项发票确认==================
    public final static String JDE_INVOICEAUTHBACK_WSURL = ClientConfig.getConfig().getProperty("jde.invoiceauthback.wsurl");

    public final static String JDE_INVOICEAUTHBACK_NAMESPACEID = ClientConfig.getConfig().getProperty("jde.invoiceauthback.namespaceid");

    //==========================操作结果回调==============================
    public final static String JDE_SALESBILLACTIONRESULT_WSURL = ClientConfig.getConfig().getProperty("jde.salesbillactionresult.wsurl");

    public final static String JDE_SALESBILLACTIONRESULT_NAMESPACEID = ClientConfig.getConfig().getProperty("jde.salesbillactionresult.namespaceid");

    //==========================excel 推送====================
    public final static String JDE_SALESBILLEXCELPUSH_WSURL = ClientConfig.getConfig().getProperty("jde.salesbillexcelpush.wsurl");

    public final static String JDE_SALESBILLEXCELPUSH_NAMESPACEID = ClientConfig.getConfig().getProperty("jde.salesbillexcelpush.namespaceid");

    //==========================销售开票信息推送====================
    public final static String JDE_SALESBILLINVOICEPUSH_WSURL = ClientConfig.getConfig().getProperty("jde.salesbillinvoicepush.wsurl");

    public final static String JDE_SALESBILLINVOICEPUSH_NAMESPACEID = ClientConfig.getConfig().getProperty("jde.salesbillinvoicepush.namespaceid");

    //邮件发送相关
    public final static String SEND_MAIL_SELLERTAXNO = ClientConfig.getConfig().getProperty("send_mail_sellertaxno");

    public final static String INVOICE_MAIL_SUBJECT = ClientConfig.getConfig().getProperty("invoice_mail_subject");

    public final static String INVOICE_MAIL_CONTENT = ClientConfig.getConfig().getProperty("invoice_mail_content");

    public final static String EMAIL_API_URL = ClientConfig.getConfig().getProperty("email.api.url");

    //=============================thread================
    public final static String CORE_POOL_SIZE = ClientConfig.getConfig().getProperty("thread.corepoolsize");

    /**
     * The number of milliseconds TimingController.doJobSend sleeps before each submit. It is
     * parsed on every row, so a non-numeric value throws inside that loop's catch and that row is
     * not submitted in that run.
     */
    public final static String SLEEP = ClientConfig.getConfig().getProperty("thread.sleep");

    /**
     * The number of milliseconds each PurchaserInvoiceSendErpThread sleeps on its pool thread
     * before any work. A non-numeric value sends run() into its catch before any call is made.
     */
    public final static String SLEEP_SEND = ClientConfig.getConfig().getProperty("thread.sleep.send");
}
