/*
 * Forwards the result of an Excel sales-bill upload to a JDE SOAP service and stores that result.
 * A sealed message arrives whose header carries a groupFlag and whose payload is a JSON string.
 * run checks the flag, parses the JSON into ExcelSalesCooperation, then parses the nested
 * handleMsg JSON. invokeJDE flattens that message with formatConversion, escapes it with escapeXml
 * and posts it in a SOAP body, after which run inserts the raw JSON under a random id. Failures in
 * the SOAP call and in the insert are only logged, but parse errors in run are not caught.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.SalesBillActionResultDao;
import com.calnelor.apollo.client.utils.HttpClientUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.core.domain.param.ExcelSalesCooperation;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务单Excel上传协同
 *
 */
public class SalesBillExcelPushThread implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Resolved from the Spring context by bean name when each instance is constructed, so the
     * context must be started before any of these tasks is created.
     */
    private SalesBillActionResultDao salesBillActionResultDao = (SalesBillActionResultDao)SpringContextUtil.getBean("salesBillActionResultDao");

    /**
     * Set once by the constructor and read only in run, which takes both the header flag and the
     * JSON payload from it.
     */
    private SealedMessage sealedMessage = null;

    /**
     * The message is not checked here; a null message fails with a NullPointerException when run
     * reads its header.
     */
    public SalesBillExcelPushThread(SealedMessage sealedMessage) {
        this.sealedMessage = sealedMessage;
    }

    @Override
    public void run() {
        // The value is cast to String, so a non-String groupFlag throws ClassCastException, while
        // a missing key yields null and falls through to the else branch.
        String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
        // Calling equals on the literal keeps a null groupFlag from throwing; only the exact,
        // case-sensitive value "PLS" is processed.
        if ("PLS".equals(groupFlag)) {
            Object object = sealedMessage.getPayload().getObj();
            // The payload must already be a JSON string; any other object type fails this cast and
            // ends run with an uncaught exception.
            String json = (String) object;
            logger.info("###业务单Excel上传协同结果###:" + json);
            // Exceptions from parsing here are not caught inside run.
            ExcelSalesCooperation cooperation = (ExcelSalesCooperation) JacksonUtil.getInstance().fromJson(json, ExcelSalesCooperation.class);
            ExcelSalesCooperation.ExcelUploadCooperationBean bean = cooperation.getExcelUploadCooperation();
            // handleMsg arrives as a JSON string nested inside the outer JSON, so it needs this
            // second parse into its own type before its fields can be read.
            ExcelSalesCooperation.HandleMsg handleMsg = (ExcelSalesCooperation.HandleMsg) JacksonUtil.getInstance().fromJson(bean.getHandleMsg(), ExcelSalesCooperation.HandleMsg.class);
            // The JDE call happens before the database insert and swallows its own failures, so
            // the result row is written whether or not the remote call succeeded.
            invokeJDE(handleMsg);
            try {
                // A fresh random UUID is the row id, so if the same message is delivered twice,
                // two separate rows are inserted.
                String id = UUID.randomUUID().toString();
                // The full original JSON is stored next to the sales bill number, not the
                // flattened string sent to JDE.
                salesBillActionResultDao.insertSalesBillExcelPush(id, handleMsg.getSalesBillNo(), json);
            } catch (Exception e) {
                // Insert failures are logged and swallowed, so run returns normally and the JDE
                // call already made is not undone.
                logger.error("插入业务单Excel上传协同结果异常", e);
            }
        } else {
            // Messages for other groups are ignored and logged only at debug level, so they do not
            // appear in normal info-level logs.
            logger.debug("###业务单Excel上传协同 分组标记不正确###groupFlag:{}", groupFlag);
        }
    }

    /**
     * 调用jde接口
     */
    private void invokeJDE(ExcelSalesCooperation.HandleMsg handleMsg) {
        // formatConversion runs outside the try below, so an exception while flattening the
        // message leaves this method and also skips the insert in run.
        String result = formatConversion(handleMsg);
        logger.info("###业务单Excel上传协同结果转换###:" + result);

        StringBuilder soapBodyXml = new StringBuilder("");
        // Only the Parameter element carries data; Ext1 through Ext6 are always sent as empty
        // elements. The flattened text is escaped so characters such as < or & in field values
        // cannot break the XML structure.
        soapBodyXml.append("<soapenv:Body><orac:salesBillExcelPushElement>")
                .append("<java:Parameter>")
                .append(escapeXml(result))
                .append("</java:Parameter>")
                .append("<java:Ext1></java:Ext1><java:Ext2></java:Ext2><java:Ext3></java:Ext3>")
                .append("<java:Ext4></java:Ext4><java:Ext5></java:Ext5><java:Ext6></java:Ext6>")
                .append("</orac:salesBillExcelPushElement></soapenv:Body>");

        try {
            // The body fragment is wrapped into a full SOAP envelope with the namespace configured
            // for this service.
            String soapXml = HttpClientUtil.getSoapXml(soapBodyXml.toString(), GLPConfig.JDE_SALESBILLEXCELPUSH_NAMESPACEID);
            // The SOAP call goes to the configured endpoint URL; the response is only logged
            // below, so a negative reply from JDE changes nothing in this class.
            String feedback = HttpClientUtil.sendSoapPost(GLPConfig.JDE_SALESBILLEXCELPUSH_WSURL,soapXml);
            // The log entry includes the sales bill number so each reply can be matched to its
            // bill.
            logger.info("###调用JDE业务单Excel上传协同接口回执，业务单号："+handleMsg.getSalesBillNo()+"###:" + HttpClientUtil.getJson(feedback));
        } catch (Exception e) {
            logger.error("调用JDE业务单Excel上传协同接口异常", e);
        }
    }

    /**
     * Replaces the five XML special characters with their entity references and copies every other
     * character unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. A null input
     * returns null, but invokeJDE always passes the non-null output of formatConversion.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The buffer is sized to the input length, which is exact when nothing needs escaping;
        // each escape makes it grow.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

    /**
     * Flattens the message into name:value pairs joined by the two-character separator `^ in a
     * fixed order, with no separator after the final ext45 pair. For salesBillNo S1 and unitPrice
     * 10 the output contains ...salesBillNo:S1`^unitPrice:10`^... Some fields are passed through
     * HttpClientUtil.asString while others are appended directly, and a direct append of a null
     * object writes the text null.
     */
    private String formatConversion(ExcelSalesCooperation.HandleMsg handleMsg) {
        StringBuilder stb = new StringBuilder();
        // Each field adds its name, a colon, its value and the separator, so a new field must
        // follow the same pattern to keep the string consistent.
        stb.append("sellerAddress:").append(HttpClientUtil.asString(handleMsg.getSellerAddress())).append("`^")
                .append("itemName:").append(HttpClientUtil.asString(handleMsg.getItemName())).append("`^")
                .append("salesBillNo:").append(handleMsg.getSalesBillNo()).append("`^")
                .append("unitPrice:").append(handleMsg.getUnitPrice()).append("`^")
                .append("settlementRemark:").append(HttpClientUtil.asString(handleMsg.getSettlementRemark())).append("`^")
                .append("salesContractNo:").append(HttpClientUtil.asString(handleMsg.getSalesContractNo())).append("`^")
                .append("unitPriceWithTax:").append(handleMsg.getUnitPriceWithTax()).append("`^")
                .append("sellerTaxNo:").append(handleMsg.getSellerTaxNo()).append("`^")
                .append("purchaserTaxNo:").append(handleMsg.getPurchaserTaxNo()).append("`^")
                .append("predictInvoiceDate:").append(handleMsg.getPredictInvoiceDate()).append("`^")
                .append("systemOrigin:").append(handleMsg.getSystemOrigin()).append("`^")
                .append("itemSpec:").append(HttpClientUtil.asString(handleMsg.getItemSpec())).append("`^")
                .append("sellerName:").append(handleMsg.getSellerName()).append("`^")
                .append("purchaserAddress:").append(HttpClientUtil.asString(handleMsg.getPurchaserAddress())).append("`^")
                .append("acctPeriod:").append(HttpClientUtil.asString(handleMsg.getAcctPeriod())).append("`^")
                .append("taxPreCon:").append(HttpClientUtil.asString(handleMsg.getTaxPreCon())).append("`^")
                .append("discountWithoutTax:").append(handleMsg.getDiscountWithoutTax()).append("`^")
                .append("cashierName:").append(HttpClientUtil.asString(handleMsg.getCashierName())).append("`^")
                .append("originInvoiceCode:").append(HttpClientUtil.asString(handleMsg.getOriginInvoiceCode())).append("`^")
                .append("amountWithoutTax:").append(handleMsg.getAmountWithoutTax()).append("`^")
                .append("priceMethod:").append(HttpClientUtil.asString(handleMsg.getPriceMethod())).append("`^")
                .append("zeroTax:").append(HttpClientUtil.asString(handleMsg.getZeroTax())).append("`^")
                .append("salesBillBatch:").append(handleMsg.getSalesBillBatch()).append("`^")
                .append("businessBillType:").append(handleMsg.getBusinessBillType()).append("`^")
                .append("originInvoiceNo:").append(HttpClientUtil.asString(handleMsg.getOriginInvoiceNo())).append("`^")
                .append("sellerBankAccount:").append(HttpClientUtil.asString(handleMsg.getSellerBankAccount())).append("`^")
                .append("taxPre:").append(handleMsg.getTaxPre()).append("`^")
                .append("reciveUser:").append(HttpClientUtil.asString(handleMsg.getReciveUser())).append("`^")
                .append("commFmlyDesc:").append(HttpClientUtil.asString(handleMsg.getCommFmlyDesc())).append("`^")
                .append("purchaserBankAccount:").append(HttpClientUtil.asString(handleMsg.getPurchaserBankAccount())).append("`^")
                .append("customBillType:").append(handleMsg.getCustomBillType()).append("`^")
                .append("itemCode:").append(HttpClientUtil.asString(handleMsg.getItemCode())).append("`^")
                .append("settlementPeriod:").append(HttpClientUtil.asString(handleMsg.getSettlementPeriod())).append("`^")
                .append("purchaserNo:").append(HttpClientUtil.asString(handleMsg.getPurchaserNo())).append("`^")
                .append("invoiceType:").append(handleMsg.getInvoiceType()).append("`^")
                .append("purchaserTenantCode:").append(handleMsg.getPurchaserTenantCode()).append("`^")
                .append("orderNo:").append(HttpClientUtil.asString(handleMsg.getOrderNo())).append("`^")
                .append("taxConvertCode:").append(handleMsg.getTaxConvertCode()).append("`^")
                .append("contractDetailNo:").append(handleMsg.getContractDetailNo()).append("`^")
                .append("discountTax:").append(handleMsg.getDiscountTax()).append("`^")
                .append("purchaserName:").append(handleMsg.getPurchaserName()).append("`^")
                .append("purchaserBankName:").append(HttpClientUtil.asString(handleMsg.getPurchaserBankName())).append("`^")
                .append("serialNo:").append(HttpClientUtil.asString(handleMsg.getSerialNo())).append("`^")
                .append("taxRate:").append(handleMsg.getTaxRate()).append("`^")
                .append("deduction:").append(HttpClientUtil.asString(handleMsg.getDeduction())).append("`^")
                .append("commDesc:").append(HttpClientUtil.asString(handleMsg.getCommDesc())).append("`^")
                .append("checkerName:").append(HttpClientUtil.asString(handleMsg.getCheckerName())).append("`^")
                .append("taxAmount:").append(handleMsg.getTaxAmount()).append("`^")
                .append("sellerTenantCode:").append(HttpClientUtil.asString(handleMsg.getSellerTenantCode())).append("`^")
                .append("sellerBankName:").append(HttpClientUtil.asString(handleMsg.getSellerBankName())).append("`^")
                .append("invoicerName:").append(HttpClientUtil.asString(handleMsg.getInvoicerName())).append("`^")
                .append("goodsTaxNo:").append(HttpClientUtil.asString(handleMsg.getGoodsTaxNo())).append("`^")
                .append("sellerNo:").append(HttpClientUtil.asString(handleMsg.getSellerNo())).append("`^")
                .append("quantityUnit:").append(handleMsg.getQuantityUnit()).append("`^")
                .append("remark:").append(HttpClientUtil.asString(handleMsg.getRemark())).append("`^")
                .append("settlementMethod:").append(HttpClientUtil.asString(handleMsg.getSettlementMethod())).append("`^")
                .append("categoryDesc:").append(HttpClientUtil.asString(handleMsg.getCategoryDesc())).append("`^")
                .append("redNotificationNo:").append(HttpClientUtil.asString(handleMsg.getRedNotificationNo())).append("`^")
                .append("sellerTel:").append(HttpClientUtil.asString(handleMsg.getSellerTel())).append("`^")
                .append("salesOrderNo:").append(HttpClientUtil.asString(handleMsg.getSalesOrderNo())).append("`^")
                .append("discountWithTax:").append(handleMsg.getDiscountWithTax()).append("`^")
                .append("quantity:").append(handleMsg.getQuantity()).append("`^")
                .append("purchaserTel:").append(HttpClientUtil.asString(handleMsg.getPurchaserTel())).append("`^")
                .append("amountWithTax:").append(handleMsg.getAmountWithTax()).append("`^")
                .append("ext1:").append(handleMsg.getExt1()).append("`^")
                .append("ext2:").append(handleMsg.getExt2()).append("`^")
                .append("ext3:").append(handleMsg.getExt3()).append("`^")
                .append("ext11:").append(handleMsg.getExt11()).append("`^")
                .append("ext12:").append(handleMsg.getExt12()).append("`^")
                .append("ext13:").append(handleMsg.getExt13()).append("`^")
                .append("ext14:").append(handleMsg.getExt14()).append("`^")
                .append("ext15:").append(handleMsg.getExt15()).append("`^")
                .append("ext16:").append(handleMsg.getExt16()).append("`^")
                .append("ext17:").append(handleMsg.getExt17()).append("`^")
                .append("ext18:").append(handleMsg.getExt18()).append("`^")
                .append("ext19:").append(handleMsg.getExt19()).append("`^")
                .append("ext20:").append(handleMsg.getExt20()).append("`^")
                .append("ext21:").append(handleMsg.getExt21()).append("`^")
                .append("ext22:").append(handleMsg.getExt22()).append("`^")
                .append("ext23:").append(handleMsg.getExt23()).append("`^")
                .append("ext24:").append(handleMsg.getExt24()).append("`^")
                .append("ext25:").append(handleMsg.getExt25()).append("`^")
                .append("ext26:").append(handleMsg.getExt26()).append("`^")
                .append("ext27:").append(handleMsg.getExt27()).append("`^")
                .append("ext28:").append(handleMsg.getExt28()).append("`^")
                .append("ext29:").append(handleMsg.getExt29()).append("`^")
                .append("ext30:").append(handleMsg.getExt30()).append("`^")
                .append("ext31:").append(handleMsg.getExt31()).append("`^")
                .append("ext32:").append(handleMsg.getExt32()).append("`^")
                .append("ext33:").append(handleMsg.getExt33()).append("`^")
                .append("ext34:").append(handleMsg.getExt34()).append("`^")
                .append("ext35:").append(handleMsg.getExt35()).append("`^")
                .append("ext36:").append(handleMsg.getExt36()).append("`^")
                .append("ext37:").append(handleMsg.getExt37()).append("`^")
                .append("ext38:").append(handleMsg.getExt38()).append("`^")
                .append("ext39:").append(handleMsg.getExt39()).append("`^")
                .append("ext40:").append(handleMsg.getExt40()).append("`^")
                .append("ext41:").append(handleMsg.getExt41()).append("`^")
                .append("ext42:").append(handleMsg.getExt42()).append("`^")
                .append("ext43:").append(handleMsg.getExt43()).append("`^")
                .append("ext44:").append(handleMsg.getExt44()).append("`^")
                .append("ext45:").append(handleMsg.getExt45());

        // The string is built fresh on each call and carries no XML escaping; invokeJDE escapes it
        // before sending.
        return stb.toString();
    }

}
