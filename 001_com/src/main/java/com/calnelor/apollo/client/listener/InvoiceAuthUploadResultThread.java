/*
 * Handles one invoice authentication result message. When customerNo matches GLPConfig.USER_ID, it
 * parses the JSON payload into an InvoiceAuthResult and flattens it into a key:value string. It
 * sends that string to the JDE feedback SOAP service, then stores the raw JSON as the response for
 * the invoice_auth_results row whose id is the serialNo. Any other customer number is only logged
 * at debug level. The instance holds only the message it was built with.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.InvoiceAuthResultDao;
import com.calnelor.apollo.client.utils.HttpClientUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.core.domain.income.InvoiceAuthResult;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发票认证结果接收Thread
 *
 */
public class InvoiceAuthUploadResultThread implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private SealedMessage sealedMessage = null;

    /**
     * Fetched from the Spring context inside run, because this object is created with new and is
     * not a Spring bean.
     */
    private InvoiceAuthResultDao invoiceAuthResultDao = null;

    public InvoiceAuthUploadResultThread(SealedMessage sealedMessage) {
        this.sealedMessage = sealedMessage;
    }

    @Override
    public void run() {
        //处理逻辑
        String userId = (String) sealedMessage.getHeader().getOthers().get("customerNo");
        if (GLPConfig.USER_ID.equals(userId)) {
            Object object = sealedMessage.getPayload().getObj();
            // The payload must be a String; anything else throws ClassCastException, and nothing
            // below runs.
            String json = (String) object;
            logger.info("###发票认证结果返回###:" + json);
            InvoiceAuthResult invoiceAuthResult = (InvoiceAuthResult) JacksonUtil.getInstance().fromJson(json, InvoiceAuthResult.class);
            String result = formatConversion(invoiceAuthResult);
            logger.info("###发票认证结果转换###:" + result);
            // The SOAP call comes before the database update and catches its own exceptions, so
            // the response JSON is still stored when JDE cannot be reached.
            invokeJDEAuthResult(result);
            try {
                invoiceAuthResultDao = (InvoiceAuthResultDao) SpringContextUtil.getBean("invoiceAuthResultDao");
                // Saves the raw JSON, not the converted string, using serialNo as the
                // invoice_auth_results id.
                invoiceAuthResultDao.updateInvoiceAuthResult(json, invoiceAuthResult.getSerialNo());
            } catch (Exception e) {
                logger.error("更新发票认证结果异常", e);
            }
        } else {
            logger.debug("###发票认证结果下发 customerNo标记不正确###customerNo:{}", userId);
        }
    }

    /**
     * 调用JDE发票认证结果反馈接口
     * @param result
     */
    private void invokeJDEAuthResult(String result) {
        StringBuilder soapBodyXml = new StringBuilder("");
        // The converted string goes into Parameter in XML-escaped form, so for example a<b becomes
        // a&lt;b; the six Ext elements are sent empty.
        soapBodyXml.append("<soapenv:Body><orac:invoiceAuthResultElement>")
                .append("<java:Parameter>").append(StringEscapeUtils.escapeXml(result)).append("</java:Parameter>")
                .append("<java:Ext1></java:Ext1><java:Ext2></java:Ext2><java:Ext3></java:Ext3>")
                .append("<java:Ext4></java:Ext4><java:Ext5></java:Ext5><java:Ext6></java:Ext6>")
                .append("</orac:invoiceAuthResultElement></soapenv:Body>");
        try {
            String soapXml = HttpClientUtil.getSoapXml(soapBodyXml.toString(), GLPConfig.JDE_INVOICEAUTHBACK_NAMESPACEID);
            String feedback = HttpClientUtil.sendSoapPost(GLPConfig.JDE_INVOICEAUTHBACK_WSURL, soapXml);
            logger.info("###调用JDE认证结果反馈接口回执###:" + HttpClientUtil.getJson(feedback));
        } catch (Exception e) {
            // Failures are logged and not rethrown, so run continues to the database update.
            logger.error("调用JDE发票认证结果反馈接口异常", e);
        }
    }

    /**
     * 组装请求报文
     * @param invoiceAuthResult
     * @return
     */
    private String formatConversion(InvoiceAuthResult invoiceAuthResult) {
        // Fields are written as key:value pairs joined by `^, with no trailing separator; message
        // and serialNo always come first.
        StringBuilder stb = new StringBuilder();
        String code = invoiceAuthResult.getCode();
        stb.append("message:").append(invoiceAuthResult.getMessage()).append("`^")
                .append("serialNo:").append(invoiceAuthResult.getSerialNo()).append("`^");
        // Code -1 is reported as code:0 with no invoice fields after it; for example, message m
        // with serialNo 42 gives message:m`^serialNo:42`^code:0.
        if ("-1".equals(code)) {
            stb.append("code:0");
        } else {
            // Any other code, null included, is copied unchanged and followed by twelve invoice
            // fields; a null value appears as the text null.
            stb.append("code:").append(code).append("`^")
                    .append("invoiceCode:").append(invoiceAuthResult.getInvoiceCode()).append("`^")
                    .append("invoiceNo:").append(invoiceAuthResult.getInvoiceNo()).append("`^")
                    .append("purchaserTaxNo:").append(invoiceAuthResult.getPurchaserTaxNo()).append("`^")
                    .append("sellerTaxNo:").append(invoiceAuthResult.getSellerTaxNo()).append("`^")
                    .append("authTime:").append(invoiceAuthResult.getAuthTime()).append("`^")
                    .append("authResult:").append(invoiceAuthResult.getAuthResult()).append("`^")
                    .append("authRemark:").append(HttpClientUtil.asString(invoiceAuthResult.getAuthRemark())).append("`^")
                    .append("amountWithoutTax:").append(invoiceAuthResult.getAmountWithoutTax()).append("`^")
                    .append("taxAmount:").append(invoiceAuthResult.getTaxAmount()).append("`^")
                    .append("paperDrewDate:").append(invoiceAuthResult.getPaperDrewDate()).append("`^")
                    .append("taxDeclarationPeriod:").append(invoiceAuthResult.getTaxDeclarationPeriod()).append("`^")
                    .append("authType:").append(invoiceAuthResult.getAuthType());
        }
        return stb.toString();
    }

}
