/*
 * Sends one purchaser invoice row to the remote invoice-pool SOAP service and records the reply.
 * TimingController passes each row map to the constructor and submits the task to
 * GLPService.purchaserInvoicePushExecutor. run waits SLEEP_SEND ms, parses the row's full_json
 * into a PurchaserInvoiceMain and calls invokeJDEInvoicePool. That method flattens the invoice
 * with formatConversion into a `^-separated key:value string, escapes it into a SOAP body, wraps
 * and posts it with HttpClientUtil, and returns the raw response. run then stores that response
 * through PurchaserInvoiceResultDao with status 1.
 */
package com.calnelor.apollo.client.controller;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.PurchaserInvoiceResultDao;
import com.calnelor.apollo.client.utils.HttpClientUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.core.domain.purchaserinvoicemain.PurchaserInvoiceMain;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaserInvoiceSendErpThread implements Runnable{

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The row as returned by findPurchaserInvoiceResult; run reads its id and full_json keys. If
     * either key is missing, run fails into its catch and nothing is sent.
     */
    private Map<String, Object> map = null;
    /**
     * Looked up by bean name inside run, because an object built with new, as this one is, gets no
     * injection from Spring.
     */
    private PurchaserInvoiceResultDao purchaserInvoiceResultDao=null;

    /**
     * Keeps the caller's map reference as passed, without copying it.
     */
    public PurchaserInvoiceSendErpThread(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public void run() {
        // The start time for the elapsed figure logged after the call. It includes the SLEEP_SEND
        // pause, so with SLEEP_SEND 2000 and a 300 ms call the log shows about 2300.
        long begin =System.currentTimeMillis();
        // Declared outside the try so the catch can name the invoice; they stay empty if the
        // failure comes before the invoice has been parsed.
        String invoiceNo="";String invoiceCode="";
        try {
            // The sleep holds this pool thread, so each task occupies a thread for this long
            // before doing any work.
            Thread.sleep(Integer.parseInt(GLPConfig.SLEEP_SEND));
            Long id=Long.parseLong(map.get("id").toString());
            String fullJson= map.get("full_json").toString();
            // The invoice is read from the purchaserInvoiceMain key. If that key is absent, the
            // cast yields null and the next line throws, which lands in the catch.
            JSONObject jsonObject = JacksonUtil.getInstance().fromJson(fullJson, JSONObject.class);
            JSONObject purchaserInvoiceMainObj = (JSONObject) jsonObject.get("purchaserInvoiceMain");
            // Round-trips the sub-object through its JSON text so that JacksonUtil can bind it to
            // the PurchaserInvoiceMain type.
            PurchaserInvoiceMain purchaserInvoiceMain =JacksonUtil.getInstance().fromJson(purchaserInvoiceMainObj.toString(), PurchaserInvoiceMain.class);
            //调用JDE发票池接口
            invoiceNo=purchaserInvoiceMain.getInvoiceNo();
            invoiceCode=purchaserInvoiceMain.getInvoiceCode();
            // If the SOAP call throws, the DAO update below is skipped and the row is not marked.
            String feedback=this.invokeJDEInvoicePool(purchaserInvoiceMain);
            long timeMillis = System.currentTimeMillis() - begin;
            logger.warn("id:{},发票号码:{}，发票代码:{}，耗时:{},返回结果：{}", new Object[]{id,invoiceNo, invoiceCode,timeMillis, feedback});
            purchaserInvoiceResultDao=(PurchaserInvoiceResultDao) SpringContextUtil.getBean("purchaserInvoiceResultDao");
            // Status 1 is written whenever the call returns, and the response body is stored as
            // feedback whatever it contains.
            purchaserInvoiceResultDao.updatePurchaserInvoiceResult(id,1,feedback);
        }catch(Exception e){
            // Every exception stops here, so the pool thread moves on to its next task and leaves
            // the row unmarked.
            logger.error("发票号码:{}，发票代码:{},传递JDE异常:{}", new Object[]{invoiceNo,invoiceCode, e});
        }
    }


    /**
     * @Description: 调用JDE发票池接口
     * @Param: purchaserInvoiceMain
     * @return: String
     **/
    private String invokeJDEInvoicePool(PurchaserInvoiceMain purchaserInvoiceMain) throws Exception {
        StringBuilder soapBodyXml = new StringBuilder("");
        String result = this.formatConversion(purchaserInvoiceMain);
        logger.warn("###进项发票协同结果转换###:" + result);
        // Only the Body element is built here. The orac and java prefixes must be bound by the
        // envelope that HttpClientUtil.getSoapXml builds from the namespace id. The whole invoice
        // travels as escaped text in URLDefinition, and the five Description elements are sent
        // empty.
        soapBodyXml.append("<soapenv:Body>")
                .append("<orac:getInvoiceElement>")
                .append("<java:URLDefinition>").append(escapeXml(result)).append("</java:URLDefinition>")
                .append("<java:Description></java:Description><java:Description10></java:Description10><java:Description11></java:Description11>")
                .append("<java:Description02></java:Description02><java:Description03></java:Description03>")
                .append("</orac:getInvoiceElement></soapenv:Body>");
        String soapXml = HttpClientUtil.getSoapXml(soapBodyXml.toString(), GLPConfig.JDE_INVOICEPOOL_NAMESPACEID);
        logger.warn("调用JDE发票池接口请求数据:"+soapXml);
        // Returns the raw response body. HttpClientUtil.getJson is applied only for the log line
        // below and does not change what is returned.
        String feedback = HttpClientUtil.sendSoapPost(GLPConfig.JDE_INVOICEPOOL_WSURL, soapXml);
        logger.warn("调用JDE发票池接口回执>>>>>>发票号码：{} 发票代码：{} 回执：{}", purchaserInvoiceMain.getInvoiceNo(), purchaserInvoiceMain.getInvoiceCode(), HttpClientUtil.getJson(feedback));
        return feedback;
    }

    /**
     * Replaces the five XML special characters with entity references so the flattened string can
     * sit as text inside URLDefinition. For example, A&B <Ltd> becomes A&amp;B &lt;Ltd&gt;. All
     * other characters, including non-ASCII ones, pass through unchanged.
     */
    private static String escapeXml(String text) {
        // The input length is only a starting capacity; the builder grows when escapes make the
        // text longer.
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


    /**
     * @Description: 将发票字段拼接为以 `^ 分隔的 key:value 串
     * @Param: PurchaserInvoiceMain
     * @return: String
     **/
    private String formatConversion(PurchaserInvoiceMain purchaserInvoiceMain) {
        StringBuilder stb = new StringBuilder();
        // Each field is written as name:value followed by `^, giving text such as
        // invoiceType:X`^invoiceNo:123`^. StringBuilder writes a null getter result as the text
        // null, so an absent remark appears as remark:null. taxFlag is always sent as 0 rather
        // than read from the invoice.
        stb.append("invoiceType:").append(purchaserInvoiceMain.getInvoiceType()).append("`^")
                .append("invoiceNo:").append(purchaserInvoiceMain.getInvoiceNo()).append("`^")
                .append("invoiceCode:").append(purchaserInvoiceMain.getInvoiceCode()).append("`^")
                .append("sellerTaxNo:").append(purchaserInvoiceMain.getSellerTaxNo()).append("`^")
                .append("sellerName:").append(purchaserInvoiceMain.getSellerName()).append("`^")
                .append("sellerAddrTel:").append(purchaserInvoiceMain.getSellerAddrTel()).append("`^")
                .append("sellerAddress:").append(purchaserInvoiceMain.getSellerAddress()).append("`^")
                .append("sellerTel:").append(purchaserInvoiceMain.getSellerTel()).append("`^")
                .append("sellerBankInfo:").append(purchaserInvoiceMain.getSellerBankInfo()).append("`^")
                .append("sellerBankName:").append(purchaserInvoiceMain.getSellerBankName()).append("`^")
                .append("sellerBankAccount:").append(purchaserInvoiceMain.getSellerBankAccount()).append("`^")
                .append("purchaserTaxNo:").append(purchaserInvoiceMain.getPurchaserTaxNo()).append("`^")
                .append("purchaserName:").append(purchaserInvoiceMain.getPurchaserName()).append("`^")
                .append("purchaserAddrTel:").append(purchaserInvoiceMain.getPurchaserAddrTel()).append("`^")
                .append("purchaserAddress:").append(purchaserInvoiceMain.getPurchaserAddress()).append("`^")
                .append("purchaserTel:").append(purchaserInvoiceMain.getPurchaserTel()).append("`^")
                .append("purchaserBankInfo:").append(purchaserInvoiceMain.getPurchaserBankInfo()).append("`^")
                .append("purchaserBankName:").append(purchaserInvoiceMain.getPurchaserBankName()).append("`^")
                .append("purchaserBankAccount:").append(purchaserInvoiceMain.getPurchaserBankAccount()).append("`^")
                .append("amountWithoutTax:").append(purchaserInvoiceMain.getAmountWithoutTax()).append("`^")
                .append("taxAmount:").append(purchaserInvoiceMain.getTaxAmount()).append("`^")
                .append("amountWithTax:").append(purchaserInvoiceMain.getAmountWithTax()).append("`^")
                .append("paperDrewDate:").append(purchaserInvoiceMain.getPaperDrewDate()).append("`^")
                .append("remark:").append(purchaserInvoiceMain.getRemark()).append("`^")
                .append("cashierName:").append(purchaserInvoiceMain.getCashierName()).append("`^")
                .append("checkerName:").append(purchaserInvoiceMain.getCheckerName()).append("`^")
                .append("invoicerName:").append(purchaserInvoiceMain.getInvoicerName()).append("`^")
                .append("settlementNo:").append(purchaserInvoiceMain.getSettlementNo()).append("`^")
                .append("status:").append(purchaserInvoiceMain.getStatus()).append("`^")
                .append("originInvoiceNo:").append(purchaserInvoiceMain.getOriginInvoiceNo()).append("`^")
                .append("originInvoiceCode:").append(purchaserInvoiceMain.getOriginInvoiceCode()).append("`^")
                .append("redNotificationNo:").append(purchaserInvoiceMain.getRedNotificationNo()).append("`^")
                .append("auditStatus:").append(purchaserInvoiceMain.getAuditStatus()).append("`^")
                .append("taxFlag:0").append("`^");

        String authStatus=purchaserInvoiceMain.getAuthStatus();
        // StringUtils.isBlank treats null, empty and whitespace-only values alike, so a null
        // authStatus or one of " " is sent as authStatus:0.
        if(StringUtils.isBlank(authStatus)){
            authStatus="0";
        }
        // The last field, tenantCode, has no trailing `^, so splitting the string on the separator
        // leaves no empty final segment.
        stb.append("authStatus:").append(authStatus).append("`^")
                .append("authTime:").append(purchaserInvoiceMain.getAuthTime()).append("`^")
                .append("taxDeclarationPeriod:").append(purchaserInvoiceMain.getTaxDeclarationPeriod()).append("`^")
                .append("invoiceOrig:").append(purchaserInvoiceMain.getInvoiceOrig()).append("`^")
                .append("scanStatus:").append(purchaserInvoiceMain.getScanStatus()).append("`^")
                .append("scanTime:").append(purchaserInvoiceMain.getScanTime()).append("`^")
                .append("scanDeductionImageUrl:").append(purchaserInvoiceMain.getScanDeductionImageUrl()).append("`^")
                .append("scanInvoiceImageUrl:").append(purchaserInvoiceMain.getScanInvoiceImageUrl()).append("`^")
                .append("scanUserId:").append(purchaserInvoiceMain.getScanUserId()).append("`^")
                .append("sellerNo:").append(purchaserInvoiceMain.getSellerNo()).append("`^")
                .append("purchaserNo:").append(purchaserInvoiceMain.getPurchaserNo()).append("`^")
                .append("retreatStatus:").append(purchaserInvoiceMain.getRetreatStatus()).append("`^")
                .append("tenantCode:").append(purchaserInvoiceMain.getTenantCode());
        return stb.toString();
    }
}
