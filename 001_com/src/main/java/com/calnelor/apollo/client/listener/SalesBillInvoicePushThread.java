/*
 * Handles one sealed message carrying the result of issuing an invoice against sales bills. run()
 * acts only when the header's groupFlag is "PLS". It parses the JSON payload into nested maps and
 * passes them to invokeJDE, which flattens them with formatConversion, escapes the text with
 * escapeXml and posts it inside a SOAP envelope. It may then start reminder mails through sendMail
 * and finally inserts the raw JSON into a history table. The SOAP call, the mail step and the
 * insert each catch and log their own exceptions, so a failure in one does not stop the steps
 * after it.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.SalesBillInvoiceResultDao;
import com.calnelor.apollo.client.utils.DateUtil;
import com.calnelor.apollo.client.utils.HttpClientUtil;
import com.calnelor.apollo.client.utils.HttpUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.client.utils.mail.MailSendThread;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务单开具发票协同结果,调用JDE业务单开具发票协同接口
 */
public class SalesBillInvoicePushThread implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Set once by the constructor and read only by run().
     */
    private SealedMessage sealedMessage = null;

    /**
     * Looked up by bean name from the Spring context each time an instance is constructed, rather
     * than injected.
     */
    private SalesBillInvoiceResultDao salesBillInvoiceResultDao = (SalesBillInvoiceResultDao) SpringContextUtil.getBean("salesBillInvoiceResultDao");


    public SalesBillInvoicePushThread(SealedMessage sealedMessage) {
        this.sealedMessage = sealedMessage;
    }

    @Override
    public void run() {
        // If the header has no groupFlag, the value is null, the equality check below fails, and
        // the message is only logged at debug level.
        String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
        if("PLS".equals(groupFlag)) {
            Object object = sealedMessage.getPayload().getObj();
            // The payload must be a JSON string. Any other object type throws a ClassCastException
            // here, and nothing in run() catches it.
            String json = (String)object;
            logger.info("###业务单开具协同结果###:" + json);
            // Parsed into raw maps, so JSON objects become maps and arrays become lists. A parse
            // failure is not caught in run().
            Map<String, Map<String, Object>> map = JacksonUtil.getInstance().fromJson(json, Map.class);
            // The payload must contain a sellerInvoiceMain object. run() reads its fields directly
            // and does not check for its absence.
            Map<String, Object> sellerInvoiceMainMap = map.get("sellerInvoiceMain");
            String invoiceCode = (String) sellerInvoiceMainMap.get("invoiceCode");
            String invoiceNo = (String) sellerInvoiceMainMap.get("invoiceNo");
            String status = (String) sellerInvoiceMainMap.get("status");
            JacksonUtil.getInstance().toJson(sellerInvoiceMainMap);
            List<Map<String, Object>> salesBillObjList = (List) map.get("salesBillObjList");
            //调用JDE业务单开票协同接口
            invokeJDE(map);
            //发送打印发票提醒邮件
            if(StringUtils.isNotBlank(status) && !"0".equals(status)) {
                // Reached only when status is non-blank and not "0". For example, "1" sends mail,
                // while "0", "" or a missing status skip it. The SOAP call above has already run
                // either way.
                sendMail(sellerInvoiceMainMap);
            }
            try {
                // A random UUID becomes the id of each history row, so a message delivered twice
                // produces two rows.
                String sbirhId = UUID.randomUUID().toString();
                // Stores the unmodified payload JSON together with the invoice code and number.
                // This runs after the SOAP call and after any mail threads have started, whatever
                // their outcome.
                salesBillInvoiceResultDao.insertSalesBillInvoiceResultHis(sbirhId, invoiceCode, invoiceNo, json);
            }catch(Exception e) {
                // The error is logged and not rethrown, so the message is still treated as
                // handled.
                logger.error("###保存业务单发票结果异常###",e);
            }
        }else {
            logger.debug("###业务单开具协同下发 分组标记不正确###groupFlag:{}",groupFlag);
        }
    }

    /**
     * 发送打印发票提醒邮件
     */
    private void sendMail(Map<String, Object> sellerInvoiceMainMap) {
        // Looks up recipient addresses for the seller's tax number through an HTTP JSON service,
        // then starts one mail thread per address. Every failure is caught below and only logged,
        // so run() always continues to the history insert.
        try {
            String sellerTaxNo = (String) sellerInvoiceMainMap.get("sellerTaxNo");
            // The whitelist is a single configured string, and the check below is a substring
            // test. For example, with a whitelist of "A123,B456", the tax numbers "A123" and "123"
            // both pass. A null sellerTaxNo makes contains throw, which the catch block logs.
            String sendMialSellerTaxNo = GLPConfig.SEND_MAIL_SELLERTAXNO;
            //过滤白名单纳税人才发送邮件
            if(StringUtils.isBlank(sendMialSellerTaxNo) ||!sendMialSellerTaxNo.contains(sellerTaxNo)) {
                return;
            }
            // Produces {"appKey":"<key>","requestData":{"searchValue":"<sellerTaxNo>"}} by
            // concatenation. The values are inserted as they are, without JSON escaping.
            String dataJson = "{\"appKey\": \"" + GLPConfig.APP_KEY + "\",\"requestData\": {\"searchValue\": \""+sellerTaxNo+"\"}}";
            String resultJson = HttpUtil.doJsonPost(GLPConfig.EMAIL_API_URL, dataJson);
            Map<String, Map<String, Object>> map = JacksonUtil.getInstance().fromJson(resultJson, Map.class);
            Map<String, Object> headerMap = map.get("header");
            // The response must have header.code as an integer. Only 0 leads on to mailing. Any
            // other code ends the method without a log entry.
            int status = (Integer) headerMap.get("code");
            if(status == 0) {
                // The response body is expected to be a list of address strings. An empty list
                // sends nothing.
                List<String> toAddressList = (List) map.get("body");
                 if(toAddressList.size() > 0) {
                     String sellerName = (String) sellerInvoiceMainMap.get("sellerName");
                     String purchaserName = (String) sellerInvoiceMainMap.get("purchaserName");
                     String invoiceCode = (String) sellerInvoiceMainMap.get("invoiceCode");
                     String invoiceNo = (String) sellerInvoiceMainMap.get("invoiceNo");
                     String amountWithTax = (String) sellerInvoiceMainMap.get("amountWithTax");
                     // The subject template's [currDate] placeholder becomes the current year and
                     // month in yyyyMM form, and [invoiceNo] becomes the invoice number.
                     // String.replace throws on a null replacement, so a missing invoiceNo or
                     // other mail field stops every mail and is only logged.
                     String mailSubject = GLPConfig.INVOICE_MAIL_SUBJECT.replace("[currDate]", DateUtil.currentDate("yyyyMM")).replace("[invoiceNo]", invoiceNo);
                     String mailContent = GLPConfig.INVOICE_MAIL_CONTENT.replace("[sellerName]", sellerName).replace("[purchaserName]", purchaserName).replace("[invoiceCode]", invoiceCode).replace("[invoiceNo]", invoiceNo).replace("[amountWithTax]", amountWithTax);
                     List<String> toList = null;
                     // Each address gets its own single-element list and its own thread.
                     // Recipients therefore receive separate mails sent concurrently, and no
                     // thread shares a list with another.
                     for(String toAdd : toAddressList) {
                         toList = new ArrayList<String>();
                         toList.add(toAdd);
                         MailSendThread mailSendThread = new MailSendThread(toList, null, null, null, mailSubject, mailContent);
                         // The thread is started and not joined, so sendMail returns before the
                         // mails are sent.
                         mailSendThread.start();
                         toList = null;
                     }
                 }
            }
        }catch(Exception e) {
            logger.error("###发送打印发票提醒邮件异常###", e);
        }

    }

    /**
     * 调用JDE业务单开票协同接口
     */
    private void invokeJDE(Map<String, Map<String, Object>> map) {
        // Flattens the whole message with formatConversion and wraps the escaped result in a
        // Parameter element, followed by six empty Ext elements. HttpClientUtil then builds the
        // envelope with the configured namespace id and posts it to the configured service URL.
        // Everything sits inside one try block, so a missing section in the map, which makes
        // formatConversion throw, is logged here and does not reach run().
        try {
            String result = formatConversion(map);
            logger.info("###业务单开票协同结果转换###:" + result);
            // The flattened text goes in as element content. Escaping it first keeps a value
            // containing "<" or "&" from breaking the XML.
            StringBuilder soapBodyXml = new StringBuilder("");
            soapBodyXml.append("<soapenv:Body><orac:salesBillInvoicePushElement>").
                append("<java:Parameter>").
                append(escapeXml(result)).
                append("</java:Parameter>").
                append("<java:Ext1></java:Ext1><java:Ext2></java:Ext2><java:Ext3></java:Ext3>").
                append("<java:Ext4></java:Ext4><java:Ext5></java:Ext5><java:Ext6></java:Ext6>").
                append("</orac:salesBillInvoicePushElement></soapenv:Body>");
            String soapXml = HttpClientUtil.getSoapXml(soapBodyXml.toString(), GLPConfig.JDE_SALESBILLINVOICEPUSH_NAMESPACEID);
            String feedback = HttpClientUtil.sendSoapPost(GLPConfig.JDE_SALESBILLINVOICEPUSH_WSURL, soapXml);
            // Only the reply is logged. The outcome does not change what run() does next.
            logger.info("###调用JDE业务单开票协同接口回执###:" + HttpClientUtil.getJson(feedback));
        }catch(Exception e) {
            logger.error("调用JDE业务单开票协同接口异常",e);
        }
    }

    /**
     * Replaces the five XML special characters with entity references and copies every other
     * character unchanged. For example, A&B<1> becomes A&amp;B&lt;1&gt;. A null argument throws a
     * NullPointerException when toCharArray is called. The builder starts at the input length and
     * grows as entities are added.
     */
    private static String escapeXml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String formatConversion(Map<String, Map<String, Object>> map) {
        // Builds three sections in a fixed order: invoice header, invoice lines, then sales bills.
        // Each field is written as key:value, fields are separated by "`^", records within a
        // section by "`~", and the first two sections end with "`#". A null map value is appended
        // by StringBuilder as the text "null". Some fields pass through HttpClientUtil.asString
        // first.
        StringBuilder stb = new StringBuilder();
        Map<String, Object> sellerInvoiceMainMap = map.get("sellerInvoiceMain");
        List<Map<String, Object>> sellerInvoiceDetailsList = (List) map.get("sellerInvoiceDetails");
        List<Map<String, Object>> salesBillObjList = (List) map.get("salesBillObjList");
        //发票主信息部分
        stb.append("invoicerName:").
            append(sellerInvoiceMainMap.get("invoicerName")).append("`^").
            append("purchaserBankAccount:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserBankAccount"))).append("`^").
            append("sellerName:").
            append(sellerInvoiceMainMap.get("sellerName")).append("`^").
            append("sellerNo:").
            append(sellerInvoiceMainMap.get("sellerNo")).append("`^").
            append("sellerAddress:").
            append(sellerInvoiceMainMap.get("sellerAddress")).append("`^").
            append("remark:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("remark"))).append("`^").
            append("tenantCode:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("tenantCode"))).append("`^").
            append("purchaserAddress:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserAddress"))).append("`^").
            append("purchaserNo:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserNo"))).append("`^").
            append("purchaserBankInfo:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserBankInfo"))).append("`^").
            append("sellerBankInfo:").
            append(sellerInvoiceMainMap.get("sellerBankInfo")).append("`^").
            append("sellerAddrTel:").
            append(sellerInvoiceMainMap.get("sellerAddrTel")).append("`^").
            append("redNotificationNo:").
            append(sellerInvoiceMainMap.get("redNotificationNo")).append("`^").
            append("invoiceType:").
            append(sellerInvoiceMainMap.get("invoiceType")).append("`^").
            append("sellerTel:").
            append(sellerInvoiceMainMap.get("sellerTel")).append("`^").
            append("invoiceNo:").
            append(sellerInvoiceMainMap.get("invoiceNo")).append("`^").
            append("cashierName:").
            append(sellerInvoiceMainMap.get("cashierName")).append("`^").
            append("originInvoiceCode:").
            append(sellerInvoiceMainMap.get("originInvoiceCode")).append("`^").
            append("amountWithoutTax:").
            append(sellerInvoiceMainMap.get("amountWithoutTax")).append("`^").
            append("settlementNo:").
            append(sellerInvoiceMainMap.get("settlementNo")).append("`^").
            append("purchaserTel:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserTel"))).append("`^").
            append("invoiceCode:").
            append(sellerInvoiceMainMap.get("invoiceCode")).append("`^").
            append("purchaserName:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserName"))).append("`^").
            append("purchaserBankName:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserBankName"))).append("`^").
            append("taxRate:").
            append(sellerInvoiceMainMap.get("taxRate")).append("`^").
            append("sellerTaxNo:").
            append(sellerInvoiceMainMap.get("sellerTaxNo")).append("`^").
            append("purchaserTaxNo:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserTaxNo"))).append("`^").
            append("originInvoiceNo:").
            append(sellerInvoiceMainMap.get("originInvoiceNo")).append("`^").
            append("sellerBankAccount:").
            append(sellerInvoiceMainMap.get("sellerBankAccount")).append("`^").
            append("purchaserAddrTel:").
            append(HttpClientUtil.asString(sellerInvoiceMainMap.get("purchaserAddrTel"))).append("`^").
            append("paperDrewDate:").
            append(sellerInvoiceMainMap.get("paperDrewDate")).append("`^").
            append("checkerName:").
            append(sellerInvoiceMainMap.get("checkerName")).append("`^").
            append("taxAmount:").
            append(sellerInvoiceMainMap.get("taxAmount")).append("`^").
            append("amountWithTax:").
            append(sellerInvoiceMainMap.get("amountWithTax")).append("`^").
            append("sellerBankName:").
            append(sellerInvoiceMainMap.get("sellerBankName")).append("`^").
            append("status:").
            append(sellerInvoiceMainMap.get("status")).append("`#");
        //发票行信息部分
        int i = 0;
        // The payload must contain a sellerInvoiceDetails list. A missing list throws here, while
        // an empty list writes nothing and leaves "`#`#" right after the header fields.
        for(Map<String, Object> sellerInvoiceDetailMap : sellerInvoiceDetailsList) {
            stb.append("unitPrice:").
                append(sellerInvoiceDetailMap.get("unitPrice")).append("`^").
                append("amountWithoutTax:").
                append(sellerInvoiceDetailMap.get("amountWithoutTax")).append("`^").
                append("itemSpec:").
                append(HttpClientUtil.asString(sellerInvoiceDetailMap.get("itemSpec"))).append("`^").
                append("quantity:").
                append(sellerInvoiceDetailMap.get("quantity")).append("`^").
                append("goodsTaxNo:").
                append(HttpClientUtil.asString(sellerInvoiceDetailMap.get("goodsTaxNo"))).append("`^").
                append("orderNo:").
                append(HttpClientUtil.asString(sellerInvoiceDetailMap.get("orderNo"))).append("`^").
                append("cargoCode:").
                append(sellerInvoiceDetailMap.get("cargoCode")).append("`^").
                append("settlementItemId:").
                append(sellerInvoiceDetailMap.get("settlementItemId")).append("`^").
                append("quantityUnit:").
                append(HttpClientUtil.asString(sellerInvoiceDetailMap.get("quantityUnit"))).append("`^").
                append("deductions:").
                append(HttpClientUtil.asString(sellerInvoiceDetailMap.get("deductions"))).append("`^").
                append("taxRate:").
                append(sellerInvoiceDetailMap.get("taxRate")).append("`^").
                append("cargoName:").
                append(sellerInvoiceDetailMap.get("cargoName")).append("`^").
                append("taxAmount:").
                append(sellerInvoiceDetailMap.get("taxAmount")).append("`^").
                append("amountWithTax:").
                append(sellerInvoiceDetailMap.get("amountWithTax"));
            // Counting records lets the separator go only between records. With three lines, "`~"
            // follows the first and second but not the third.
            i ++;
            if(i < sellerInvoiceDetailsList.size()) {
                stb.append("`~");
            }
        }
        // Closes the line section even when it held no records.
        stb.append("`#");
        //业务单信息部分
        i = 0;
        // Uses the same counter pattern for sales bills. i was reset to 0 above, so the detail
        // loop's count does not carry over.
        for(Map<String, Object> salesBillObjMap : salesBillObjList) {
            stb.append("alreadyMakeAmount:").
                append(salesBillObjMap.get("alreadyMakeAmount")).append("`^").
                append("salesBillNo:").
                append(salesBillObjMap.get("salesBillNo")).append("`^").
                append("salesOrderNo:").
                append(HttpClientUtil.asString(salesBillObjMap.get("salesOrderNo"))).append("`^").
                append("salesContractNo:").
                append(HttpClientUtil.asString(salesBillObjMap.get("salesContractNo"))).append("`^").
                append("purchaserType:").
                append(HttpClientUtil.asString(salesBillObjMap.get("purchaserType"))).append("`^").
                append("salesBillType:").
                append(HttpClientUtil.asString(salesBillObjMap.get("salesBillType"))).append("`^").
                append("unitPrice:").
                append(salesBillObjMap.get("unitPrice")).append("`^").
                append("amountWithoutTax:").
                append(salesBillObjMap.get("amountWithoutTax")).append("`^").
                append("itemSpec:").
                append(HttpClientUtil.asString(salesBillObjMap.get("itemSpec"))).append("`^").
                append("quantity:").
                append(salesBillObjMap.get("quantity")).append("`^").
                append("goodsTaxNo:").
                append(salesBillObjMap.get("goodsTaxNo")).append("`^").
                append("quantityUnit:").
                append(HttpClientUtil.asString(salesBillObjMap.get("quantityUnit"))).append("`^").
                append("taxRate:").
                append(salesBillObjMap.get("taxRate")).append("`^").
                append("taxAmount:").
                append(salesBillObjMap.get("taxAmount")).append("`^").
                append("amountWithTax:").
                append(salesBillObjMap.get("amountWithTax")).append("`^").
                append("itemCode:").
                append(salesBillObjMap.get("itemCode")).append("`^").
                append("itemName:").
                append(salesBillObjMap.get("itemName")).append("`^").
                append("ext11:").
                append(salesBillObjMap.get("ext11")).append("`^").
                append("ext12:").
                append(salesBillObjMap.get("ext12")).append("`^").
                append("ext13:").
                append(salesBillObjMap.get("ext13")).append("`^").
                append("ext14:").
                append(salesBillObjMap.get("ext14")).append("`^").
                append("ext15:").
                append(salesBillObjMap.get("ext15")).append("`^").
                append("ext16:").
                append(salesBillObjMap.get("ext16")).append("`^").
                append("ext17:").
                append(salesBillObjMap.get("ext17")).append("`^").
                append("ext18:").
                append(salesBillObjMap.get("ext18")).append("`^").
                append("ext19:").
                append(salesBillObjMap.get("ext19")).append("`^").
                append("ext20:").
                append(salesBillObjMap.get("ext20")).append("`^").
                append("ext21:").
                append(salesBillObjMap.get("ext21")).append("`^").
                append("ext22:").
                append(salesBillObjMap.get("ext22")).append("`^").
                append("ext23:").
                append(salesBillObjMap.get("ext23")).append("`^").
                append("ext24:").
                append(salesBillObjMap.get("ext24")).append("`^").
                append("ext25:").
                append(salesBillObjMap.get("ext25")).append("`^").
                append("ext26:").
                append(salesBillObjMap.get("ext26")).append("`^").
                append("ext27:").
                append(salesBillObjMap.get("ext27")).append("`^").
                append("ext28:").
                append(salesBillObjMap.get("ext28")).append("`^").
                append("ext29:").
                append(salesBillObjMap.get("ext29")).append("`^").
                append("ext30:").
                append(salesBillObjMap.get("ext30")).append("`^").
                append("ext31:").
                append(salesBillObjMap.get("ext31")).append("`^").
                append("ext32:").
                append(salesBillObjMap.get("ext32")).append("`^").
                append("ext33:").
                append(salesBillObjMap.get("ext33")).append("`^").
                append("ext34:").
                append(salesBillObjMap.get("ext34")).append("`^").
                append("ext35:").
                append(salesBillObjMap.get("ext35")).append("`^").
                append("ext36:").
                append(salesBillObjMap.get("ext36")).append("`^").
                append("ext37:").
                append(salesBillObjMap.get("ext37")).append("`^").
                append("ext38:").
                append(salesBillObjMap.get("ext38")).append("`^").
                append("ext39:").
                append(salesBillObjMap.get("ext39")).append("`^").
                append("ext40:").
                append(salesBillObjMap.get("ext40")).append("`^").
                append("ext41:").
                append(salesBillObjMap.get("ext41")).append("`^").
                append("ext42:").
                append(salesBillObjMap.get("ext42")).append("`^").
                append("ext43:").
                append(salesBillObjMap.get("ext43")).append("`^").
                append("ext44:").
                append(salesBillObjMap.get("ext44")).append("`^").
                append("ext45:").
                append(salesBillObjMap.get("ext45")).append("`^").
                append("alreadyMakeAmountWithoutTax:").
                append(salesBillObjMap.get("alreadyMakeAmountWithoutTax")).append("`^").
                append("alreadyMakeTaxAmount:").
                append(salesBillObjMap.get("alreadyMakeTaxAmount"));
            i ++;
            if(i < salesBillObjList.size()) {
                stb.append("`~");
            }
        }
        // The sales bill section has no closing "`#", so the text ends with the last bill's
        // alreadyMakeTaxAmount value.
        return stb.toString();
    }
}
