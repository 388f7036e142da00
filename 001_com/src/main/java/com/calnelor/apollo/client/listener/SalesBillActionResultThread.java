/*
 * Handles one sealed message carrying the result of turning sales bills into a settlement. run()
 * reads the group flag from the message header and, only for the PLS group, parses the payload
 * JSON into a SalesBillMakeSettlementCooperation and stores the raw JSON under a fresh UUID
 * through the DAO. Other flags are only logged at debug level. invokeJDE builds a SOAP body from a
 * cooperation object and posts it to the configured web service, logging the reply. It relies on
 * formatConversion, which flattens the object into backtick-delimited text. Each instance holds
 * one message, and nothing else is kept between calls apart from the DAO reference.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.SalesBillActionResultDao;
import com.calnelor.apollo.client.utils.HttpClientUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.core.domain.param.SalesBillMakeSettlementCooperation;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 插入业务单生成结算单协同结果线程
 */
public class SalesBillActionResultThread implements Runnable {

    /**
     * Created per instance from getClass(), so a subclass would log under its own class name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * This initializer runs for every new instance, before the constructor body, so the bean must
     * be obtainable from the Spring context before the first message is wrapped; otherwise
     * construction itself fails.
     */
    private SalesBillActionResultDao salesBillActionResultDao = (SalesBillActionResultDao) SpringContextUtil.getBean("salesBillActionResultDao");

    /**
     * The message this runnable processes; set once by the constructor and only read afterwards.
     */
    private SealedMessage sealedMessage = null;

    /**
     * No null check here, so a null message fails only later, in run(), when its header is read.
     */
    public SalesBillActionResultThread(SealedMessage sealedMessage){
        this.sealedMessage = sealedMessage;
    }

    /**
     * Parsing and the group check sit outside the try block, so a failure there leaves run() as an
     * exception; only the insert step is caught and logged.
     */
    @Override
    public void run() {
        // The header's others map is read by key; a missing key gives null, and a non-String value
        // throws ClassCastException before any check.
        String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
        // Comparing from the constant side means a null or absent groupFlag goes to the else
        // branch instead of throwing.
        if("PLS".equals(groupFlag)){
            Object object = sealedMessage.getPayload().getObj();
            // The payload must already be a JSON string; any other object type throws
            // ClassCastException here, outside the try block.
            String json = (String) object;
            logger.info("###业务单生成结算单协同###:" + json);
            // The parsed object is used only for its settlement number; the stored record holds
            // the original json text, not a re-serialized form.
            SalesBillMakeSettlementCooperation result = (SalesBillMakeSettlementCooperation) JacksonUtil.getInstance().fromJson(json, SalesBillMakeSettlementCooperation.class);
            //插入结果
            try {
                // A random UUID serves as the new row's key, so the same message delivered twice
                // is stored as two separate rows.
                String uuid = UUID.randomUUID().toString();
                // If parsing yielded null, result.getSettlementNo() throws here, inside the try,
                // and the failure is logged rather than propagated.
                salesBillActionResultDao.insertSalesBillActionResult(uuid, result.getSettlementNo(), json);
            } catch (Exception e){
                // Exceptions are swallowed after logging, so the caller cannot tell whether the
                // insert succeeded.
                logger.error("插入业务单生成结算单协同结果异常", e);
            }
        } else {
            // Debug level only, so messages from other groups pass silently under a normal
            // info-level configuration.
            logger.debug("###业务单生成结算单协同 分组标记不正确###groupFlag:{}", groupFlag);
        }
    }

    /**
     * 回传JDE协同结果
     * @param cooperation 业务单生成结算单协同结果
     */
    private void invokeJDE(SalesBillMakeSettlementCooperation cooperation){
        // The flattened text is logged in full before escaping, so the log shows the raw delimited
        // form, not the XML-escaped one.
        String result = formatConversion(cooperation);
        logger.info("###业务单生成结算单协同结果转换###:"+result);
        // Only the Body element is built here; getSoapXml wraps it with the envelope for the
        // configured namespace.
        StringBuilder soapBodyXml = new StringBuilder("");
        // escapeXml turns characters such as &, < and > in the flattened text into entities, so
        // field values cannot close the Parameter element early; Ext1 to Ext6 are always sent
        // empty.
        soapBodyXml.append("<soapenv:Body><orac:salesBillActionResultElement>")
                .append("<java:Parameter>").append(StringEscapeUtils.escapeXml(result)).append("</java:Parameter>")
                .append("<java:Ext1></java:Ext1><java:Ext2></java:Ext2><java:Ext3></java:Ext3>")
                .append("<java:Ext4></java:Ext4><java:Ext5></java:Ext5><java:Ext6></java:Ext6>")
                .append("</orac:salesBillActionResultElement></soapenv:Body>");
        // Envelope building, sending and reply parsing share one try, so a failure at any stage is
        // logged and the method returns normally with no result.
        try {
            // The envelope namespace comes from GLPConfig, so it can change without touching this
            // body-building code.
            String soapXml = HttpClientUtil.getSoapXml(soapBodyXml.toString(), GLPConfig.JDE_SALESBILLACTIONRESULT_NAMESPACEID);
            // The returned feedback is the service's raw reply text, which is handed to getJson on
            // the next line.
            String feedback = HttpClientUtil.sendSoapPost(GLPConfig.JDE_SALESBILLACTIONRESULT_WSURL, soapXml);
            // The reply is only logged; nothing here checks its content or retries on an error
            // reply.
            logger.info("###调用JDE业务单生成结算单协同接口回执###:" + HttpClientUtil.getJson(feedback));
        } catch (Exception e){
            // Caught exceptions end the call without rethrowing, so callers see no failure.
            logger.error("调用JDE业务单生成结算单协同接口异常", e);
        }
    }

    /**
     * 转换数据格式
     * @param result 业务单生成结算单协同结果
     * @return 转换后的字符串
     */
    private String formatConversion(SalesBillMakeSettlementCooperation result){
        // Builds one record in three sections separated by `#: a header with settlementNo, status
        // and resultMsg; the list of sales bills; then the settlement main fields followed by the
        // settlement items. Inside a record, fields are name:value pairs joined by `^, and list
        // entries are joined by `~.
        StringBuilder stb = new StringBuilder();
        // None of the three parts is null-checked; a null sales bill list, main bean or item list
        // throws NullPointerException when it is iterated or read.
        List<SalesBillMakeSettlementCooperation.SalesBillsBean> salesBillList = result.getSalesBills();
        SalesBillMakeSettlementCooperation.SettlementMainBean settlementMainBean = result.getSettlementMain();
        List<SalesBillMakeSettlementCooperation.SettlementItemsBean> settlementItemList = result.getSettlementItems();
        // Values go through StringBuilder.append, so a null field is written as the literal text
        // null. For example, settlementNo S1, status 1 and a null resultMsg give
        // settlementNo:S1`^status:1`^resultMsg:null`#.
        stb.append("settlementNo:").append(result.getSettlementNo()).append("`^").append("status:")
                .append(result.getStatus()).append("`^").append("resultMsg:").append(result.getResultMsg())
                .append("`#");
        // The counter places the `~ separator only between entries, never after the last one.
        int i =0;
        // With bills B1/I1 and B2/I2 this loop writes
        // salesBillNo:B1`^settlementItemId:I1`~salesBillNo:B2`^settlementItemId:I2. With an empty
        // list it writes nothing, so the two `# markers end up adjacent.
        for(SalesBillMakeSettlementCooperation.SalesBillsBean salesBillsBean : salesBillList){
            stb.append("salesBillNo:").append(salesBillsBean.getSalesBillNo()).append("`^").append("settlementItemId:")
                    .append(salesBillsBean.getSettlementItemId());
            // The counter is incremented before the comparison, so for a list of size 3 the
            // separator is added after entries 1 and 2 only.
            i++;
            // size() is read again on each pass, so the list must not change while this loop runs.
            if(i < salesBillList.size()){
                stb.append("`~");
            }
        }
        // The `# opening this chain closes the sales bill section. The main bean's fields then
        // follow as one flat record, each joined by `^, with no trailing `^ after the last field.
        // A reader of this text depends on this exact field order and on the labels exactly as
        // written here.
        stb.append("`#").append("settlementId:").append(settlementMainBean.getSettlementId()).append("`^")
                .append("sellerPurchaserHasyKey:").append(settlementMainBean.getSellerPurchaserHasyKey()).append("`^")
                .append("settlementHaseKey:").append(settlementMainBean.getSettlementHaseKey()).append("`^")
                .append("settlementNo:").append(settlementMainBean.getSettlementNo()).append("`^")
                .append("poolId:").append(settlementMainBean.getPoolId()).append("`^")
                .append("ruleId:").append(settlementMainBean.getRuleId()).append("`^")
                .append("settlementPeriod:").append(settlementMainBean.getSettlementPeriod()).append("`^")
                .append("businessBillType:").append(settlementMainBean.getBusinessBillType()).append("`^")
                .append("invoiceType:").append(settlementMainBean.getInvoiceType()).append("`^")
                .append("accordingRule:").append(settlementMainBean.getAccordingRule()).append("`^")
                .append("predictInvoiceDate:").append(settlementMainBean.getPredictInvoiceDate()).append("`^")
                .append("sellerTenantCode:").append(settlementMainBean.getSellerTenantCode()).append("`^")
                .append("sellerNoAr:").append(settlementMainBean.getSellerNoAr()).append("`^")
                .append("sellerNo:").append(settlementMainBean.getSellerNo()).append("`^")
                .append("sellerCode:").append(settlementMainBean.getSellerCode()).append("`^")
                .append("sellerTaxNo:").append(settlementMainBean.getSellerTaxNo()).append("`^")
                .append("sellerName:").append(settlementMainBean.getSellerName()).append("`^")
                .append("sellerAddress:").append(settlementMainBean.getSellerAddress()).append("`^")
                .append("sellerTel:").append(settlementMainBean.getSellerTel()).append("`^")
                .append("sellerBankName:").append(settlementMainBean.getSellerBankName()).append("`^")
                .append("sellerBankAccount:").append(settlementMainBean.getSellerBankAccount()).append("`^")
                .append("purchaserTenantCode:").append(settlementMainBean.getPurchaserTenantCode()).append("`^")
                .append("purchaserNo:").append(settlementMainBean.getPurchaserNo()).append("`^")
                .append("purchaserNoAr:").append(settlementMainBean.getPurchaserNoAr()).append("`^")
                .append("purchaserCode:").append(settlementMainBean.getPurchaserCode()).append("`^")
                .append("purchaserTaxNo:").append(settlementMainBean.getPurchaserTaxNo()).append("`^")
                .append("purchaserName:").append(settlementMainBean.getPurchaserName()).append("`^")
                .append("purchaserAddress:").append(settlementMainBean.getPurchaserAddress()).append("`^")
                .append("purchaserTel:").append(settlementMainBean.getPurchaserTel()).append("`^")
                .append("purchaserBankName:").append(settlementMainBean.getPurchaserBankName()).append("`^")
                .append("purchaserBankAccount:").append(settlementMainBean.getPurchaserBankAccount()).append("`^")
                .append("purchaserInvoiceInfoId:").append(settlementMainBean.getPurchaserInvoiceInfoId()).append("`^")
                .append("sellerInvoiceInfoId:").append(settlementMainBean.getSellerInvoiceInfoId()).append("`^")
                .append("perinvoiceAmountLimit:").append(settlementMainBean.getPerinvoiceAmountLimit()).append("`^")
                .append("otherPlatAccount:").append(settlementMainBean.getOtherPlatAccount()).append("`^")
                .append("customBillType:").append(settlementMainBean.getCustomBillType()).append("`^")
                .append("amountWithoutTax:").append(settlementMainBean.getAmountWithoutTax()).append("`^")
                .append("taxAmount:").append(settlementMainBean.getTaxAmount()).append("`^")
                .append("amountWithTax:").append(settlementMainBean.getAmountWithTax()).append("`^")
                .append("canMakeInvoiceAmountWithTax:").append(settlementMainBean.getCanMakeInvoiceAmountWithTax()).append("`^")
                .append("alreadyInvoiceAmountWithTax:").append(settlementMainBean.getAlreadyInvoiceAmountWithTax()).append("`^")
                .append("alreadyAuthAmountWithTax:").append(settlementMainBean.getAlreadyAuthAmountWithTax()).append("`^")
                .append("canMakeInvoiceAmountWithoutTax:").append(settlementMainBean.getCanMakeInvoiceAmountWithoutTax()).append("`^")
                .append("alreadyInvoiceAmountWithoutTax:").append(settlementMainBean.getAlreadyInvoiceAmountWithoutTax()).append("`^")
                .append("alreadyAuthAmountWithoutTax:").append(settlementMainBean.getAlreadyAuthAmountWithoutTax()).append("`^")
                .append("canMakeInvoiceTaxAmount:").append(settlementMainBean.getCanMakeInvoiceTaxAmount()).append("`^")
                .append("alreadyInvoiceTaxAmount:").append(settlementMainBean.getAlreadyInvoiceTaxAmount()).append("`^")
                .append("alreadyAuthTaxAmount:").append(settlementMainBean.getAlreadyAuthTaxAmount()).append("`^")
                .append("alreadyPayTaxAmount:").append(settlementMainBean.getAlreadyPayTaxAmount()).append("`^")
                .append("alreadyPayAmountWithoutTax:").append(settlementMainBean.getAlreadyPayAmountWithoutTax()).append("`^")
                .append("alreadyPayAmountWihtTax:").append(settlementMainBean.getAlreadyPayAmountWihtTax()).append("`^")
                .append("alreadyDeposeAmountWithTax:").append(settlementMainBean.getAlreadyDeposeAmountWithTax()).append("`^")
                .append("alreadyRedAmountWithTax:").append(settlementMainBean.getAlreadyRedAmountWithTax()).append("`^")
                .append("discountWithoutTax:").append(settlementMainBean.getDiscountWithoutTax()).append("`^")
                .append("discountTax:").append(settlementMainBean.getDiscountTax()).append("`^")
                .append("discountWithTax:").append(settlementMainBean.getDiscountWithTax()).append("`^")
                .append("remark:").append(settlementMainBean.getRemark()).append("`^")
                .append("appendRemark:").append(settlementMainBean.getAppendRemark()).append("`^")
                .append("preInvoiceNums:").append(settlementMainBean.getPreInvoiceNums()).append("`^")
                .append("canMakeInvoiceNums:").append(settlementMainBean.getCanMakeInvoiceNums()).append("`^")
                .append("invoiceNums:").append(settlementMainBean.getInvoiceNums()).append("`^")
                .append("receiveConfirmFlag:").append(settlementMainBean.getReceiveConfirmFlag()).append("`^")
                .append("uploadConfirmFlag:").append(settlementMainBean.getUploadConfirmFlag()).append("`^")
                .append("status:").append(settlementMainBean.getStatus()).append("`^")
                .append("originInvoiceNo:").append(settlementMainBean.getOriginInvoiceNo()).append("`^")
                .append("originInvoiceCode:").append(settlementMainBean.getOriginInvoiceCode()).append("`^")
                .append("redNotificationNo:").append(settlementMainBean.getRedNotificationNo()).append("`^")
                .append("orderNo:").append(settlementMainBean.getOrderNo()).append("`^")
                .append("contractNo:").append(settlementMainBean.getContractNo()).append("`^")
                .append("systemOrig:").append(settlementMainBean.getSystemOrig()).append("`^")
                .append("salesBillNo:").append(settlementMainBean.getSalesBillNo()).append("`^")
                .append("isNeedAuth:").append(settlementMainBean.getIsNeedAuth()).append("`^")
                .append("cooperateFlag:").append(settlementMainBean.getCooperateFlag()).append("`^")
                .append("requestSerialNo:").append(settlementMainBean.getRequestSerialNo()).append("`^")
                .append("purchaserEmail:").append(settlementMainBean.getPurchaserEmail()).append("`^")
                .append("salesBillNumber:").append(settlementMainBean.getSalesBillNumber()).append("`^")
                .append("mergedSalesItemNumber:").append(settlementMainBean.getMergedSalesItemNumber()).append("`^")
                .append("logisticsStatus:").append(settlementMainBean.getLogisticsStatus()).append("`^")
                .append("createTime:").append(settlementMainBean.getCreateTime()).append("`^")
                .append("createUserId:").append(settlementMainBean.getCreateUserId()).append("`^")
                .append("updateTime:").append(settlementMainBean.getUpdateTime()).append("`^")
                .append("updateUserId:").append(settlementMainBean.getUpdateUserId()).append("`^")
                .append("specialExt1").append(settlementMainBean.getSpecialExt1()).append("`^")
                .append("specialExt2").append(settlementMainBean.getSpecialExt2()).append("`^")
                .append("ext1:").append(settlementMainBean.getExt1()) .append("`^")
                .append("ext2:").append(settlementMainBean.getExt2()) .append("`^")
                .append("ext3:").append(settlementMainBean.getExt3()) .append("`^")
                .append("ext4:").append(settlementMainBean.getExt4()) .append("`^")
                .append("ext5:").append(settlementMainBean.getExt5()) .append("`^")
                .append("ext6:").append(settlementMainBean.getExt6()) .append("`^")
                .append("ext7:").append(settlementMainBean.getExt7()) .append("`^")
                .append("ext8:").append(settlementMainBean.getExt8()) .append("`^")
                .append("ext9:").append(settlementMainBean.getExt9()) .append("`^")
                .append("ext10:").append(settlementMainBean.getExt10()) .append("`^")
                .append("uploadWay:").append(settlementMainBean.getUploadWay()).append("`^")
                .append("cashierName:").append(settlementMainBean.getCashierName()).append("`^")
                .append("checkerName:").append(settlementMainBean.getCheckerName()).append("`^")
                .append("invoicerName:").append(settlementMainBean.getInvoicerName()).append("`^")
                .append("lockFlag:").append(settlementMainBean.getLockFlag()).append("`^")
                .append("taxRate:").append(settlementMainBean.getTaxRate()).append("`^")
                .append("useingStatus:").append(settlementMainBean.getUseingStatus()).append("`^")
                .append("purAlreadyAmountWithoutTax:").append(settlementMainBean.getPurAlreadyAmountWithoutTax()).append("`^")
                .append("purAlreadyTaxAmount:").append(settlementMainBean.getPurAlreadyTaxAmount()).append("`^")
                .append("purAlreadyAmountWithTax:").append(settlementMainBean.getPurAlreadyAmountWithTax()).append("`^")
                .append("printContentFlag:").append(settlementMainBean.getPrintContentFlag()).append("`^")
                .append("sellerInvoicePersonInfoId:").append(settlementMainBean.getSellerInvoicePersonInfoId()).append("`^")
                .append("purMachStatus:").append(settlementMainBean.getPurMachStatus()).append("`^")
                .append("reciveUser:").append(settlementMainBean.getReciveUser());
        // Closes the settlement main section; the items that follow form the third and last
        // `#-separated part.
        stb.append("`#");
        // The counter is reset so the `~ rule from the sales bill loop is applied afresh to the
        // item list; without the reset, i would start at the bill count and the separator rule
        // would be applied against the wrong count.
        i = 0;
        // An empty item list leaves the output ending in `#, since nothing is appended after that
        // marker.
        for(SalesBillMakeSettlementCooperation.SettlementItemsBean item : settlementItemList){
            // Each item becomes one `^-joined record. As in the main section, its labels and their
            // order make up the format the receiver splits on, and null values appear as the text
            // null.
            stb.append("settlementItemId:").append(item.getSettlementItemId()).append("`^")
                    .append("settlementId:").append(item.getSettlementId()).append("`^")
                    .append("settlementItemNo:").append(item.getSettlementItemNo()).append("`^")
                    .append("settlementNo:").append(item.getSettlementNo()).append("`^")
                    .append("settlementMethod:").append(item.getSettlementMethod()).append("`^")
                    .append("acctPeriod:").append(item.getAcctPeriod()).append("`^")
                    .append("transportMethod:").append(item.getTransportMethod()).append("`^")
                    .append("invoiceGoodsCounterparts:").append(item.getInvoiceGoodsCounterparts()).append("`^")
                    .append("contractNo:").append(item.getContractNo()).append("`^")
                    .append("orderNo:").append(item.getOrderNo()).append("`^")
                    .append("commFmlyDesc:").append(item.getCommFmlyDesc()).append("`^")
                    .append("commDesc:").append(item.getCommDesc()).append("`^")
                    .append("categoryDesc:").append(item.getCategoryDesc()).append("`^")
                    .append("itemCode:").append(item.getItemCode()).append("`^")
                    .append("itemName:").append(item.getItemName()).append("`^")
                    .append("itemSpec:").append(item.getItemSpec()).append("`^")
                    .append("quantity:").append(item.getQuantity()).append("`^")
                    .append("quantityUnit:").append(item.getQuantityUnit()).append("`^")
                    .append("priceMethod:").append(item.getPriceMethod()).append("`^")
                    .append("taxRate:").append(item.getTaxRate()).append("`^")
                    .append("unitPrice:").append(item.getUnitPrice()).append("`^")
                    .append("amountWithoutTax:").append(item.getAmountWithoutTax()).append("`^")
                    .append("taxAmount:").append(item.getTaxAmount()).append("`^")
                    .append("amountWithTax:").append(item.getAmountWithTax()).append("`^")
                    .append("discountWithoutTax:").append(item.getDiscountWithoutTax()).append("`^")
                    .append("discountTax:").append(item.getDiscountTax()).append("`^")
                    .append("discountWithTax:").append(item.getDiscountWithTax()).append("`^")
                    .append("discountBillWithoutTax:").append(item.getDiscountBillWithoutTax()).append("`^")
                    .append("discountBillTax:").append(item.getDiscountBillTax()).append("`^")
                    .append("discountBillWithTax:").append(item.getDiscountBillWithTax()).append("`^")
                    .append("deductions:").append(item.getDeductions()).append("`^")
                    .append("alreadyMakeNums:").append(item.getAlreadyMakeNums()).append("`^")
                    .append("alreadyMakeQuantity:").append(item.getAlreadyMakeQuantity()).append("`^")
                    .append("alreadyMakeAmountWithoutTax:").append(item.getAlreadyMakeAmountWithoutTax()).append("`^")
                    .append("alreadyMakeTaxAmount:").append(item.getAlreadyMakeTaxAmount()).append("`^")
                    .append("alreadyMakeAmountWithTax:").append(item.getAlreadyMakeAmountWithTax()).append("`^")
                    .append("alreadyMakeDiscountWithoutTax:").append(item.getAlreadyMakeDiscountWithoutTax()).append("`^")
                    .append("alreadyMakeDiscountTax:").append(item.getAlreadyMakeDiscountTax()).append("`^")
                    .append("alreadyMakeDiscountWithTax:").append(item.getAlreadyMakeDiscountWithTax()).append("`^")
                    .append("alreadyMakeDiscountBillWithoutTax:").append(item.getAlreadyMakeDiscountBillWithoutTax()).append("`^")
                    .append("alreadyMakeDiscountBillTax:").append(item.getAlreadyMakeDiscountBillTax()).append("`^")
                    .append("alreadyMakeDiscountBillWithTax:").append(item.getAlreadyMakeDiscountBillWithTax()).append("`^")
                    .append("alreadyMakeTaxDedunction:").append(item.getAlreadyMakeTaxDedunction()).append("`^")
                    .append("leftQuantity:").append(item.getLeftQuantity()).append("`^")
                    .append("leftAmountWithoutTax:").append(item.getLeftAmountWithoutTax()).append("`^")
                    .append("leftTaxAmount:").append(item.getLeftTaxAmount()).append("`^")
                    .append("leftAmountWithTax:").append(item.getLeftAmountWithTax()).append("`^")
                    .append("leftDiscountWithoutTax:").append(item.getLeftDiscountWithoutTax()).append("`^")
                    .append("leftDiscountTax:").append(item.getLeftDiscountTax()).append("`^")
                    .append("leftDiscountWithTax:").append(item.getLeftDiscountWithTax()).append("`^")
                    .append("leftTaxDedunction:").append(item.getLeftTaxDedunction()).append("`^")
                    .append("remark:").append(item.getRemark()).append("`^")
                    .append("status:").append(item.getStatus()).append("`^")
                    .append("orderDetailNo:").append(item.getOrderDetailNo()).append("`^")
                    .append("contractDetailNo:").append(item.getContractDetailNo()).append("`^")
                    .append("taxPre:").append(item.getTaxPre()).append("`^")
                    .append("taxPreCon:").append(item.getTaxPreCon()).append("`^")
                    .append("zeroTax:").append(item.getZeroTax()).append("`^")
                    .append("taxDedunction:").append(item.getTaxDedunction()).append("`^")
                    .append("extRemark:").append(item.getExtRemark()).append("`^")
                    .append("goodsNoVer:").append(item.getGoodsNoVer()).append("`^")
                    .append("taxConvertCode:").append(item.getTaxConvertCode()).append("`^")
                    .append("goodsTaxNo:").append(item.getGoodsTaxNo()).append("`^")
                    .append("standardItemName:").append(item.getStandardItemName()).append("`^")
                    .append("itemNameFlag:").append(item.getItemNameFlag()).append("`^")
                    .append("origGoodsTaxNo:").append(item.getOrigGoodsTaxNo()).append("`^")
                    .append("createTime:").append(item.getCreateTime()).append("`^")
                    .append("createUserId:").append(item.getCreateUserId()).append("`^")
                    .append("updateTime:").append(item.getUpdateTime()).append("`^")
                    .append("updateUserId:").append(item.getUpdateUserId()).append("`^")
                    .append("itemShortName:").append(item.getItemShortName()).append("`^")
                    .append("isPrintContentFlag:").append(item.getIsPrintContentFlag()).append("`^")
                    .append("itemTypeCode:").append(item.getItemTypeCode()).append("`^")
                    .append("splitCode:").append(item.getSplitCode());
            // Same separator rule as the sales bill loop: for items X and Y the output is X's
            // record, then `~, then Y's record, with nothing after Y.
            i++;
            // Compared against the item list's size, not the sales bill list's, so each list gets
            // its own separators.
            if(i < settlementItemList.size()){
                stb.append("`~");
            }
        }
        // The result is neither escaped nor length-limited here; XML escaping happens in invokeJDE
        // before the text is placed in the SOAP body.
        return stb.toString();
    }
}
