/*
 * Consumes SAP settlement messages for invoicing by email from a RabbitMQ topic binding, turns
 * each one into an invoice application, posts it over HTTP to an integration platform and reports
 * failures back over RabbitMQ. For each message, handleMessage first sends SAP a receipt
 * acknowledgement. It then calls nohebing to give every item line a fresh POSNR while recording
 * the old-to-new id mapping, and saves an upload log record holding that mapping. Next it maps
 * HEAD and ITEM fields onto ApplyBillParam and posts it. A non-zero response code, or any
 * exception after the acknowledgement, produces a failure result message, and the upload log
 * record is finally updated with send status "1" or "-1".
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.pojo.ReturnBackBody;
import com.calnelor.apollo.client.pojo.SettlementResultBody;
import com.calnelor.apollo.client.pojo.Variable;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.SettlementResultLoggerService;
import com.calnelor.apollo.client.service.SettlementUploadLoggerService;
import com.calnelor.apollo.components.zkh.bean.ApplyBillParam;
import com.calnelor.apollo.components.zkh.bean.OrderDetailsParam;
import com.calnelor.apollo.components.zkh.bean.OrderMainParam;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementUploadLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.util.OkHttpClientUtil;
import com.calnelor.apollo.components.zkh.util.Tools;
import com.calnelor.apollo.core.domain.applybill.InvoiceTitleParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceUserParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.converter.MessageConversionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Apart from the injected services and the logger, all state for a message lives in local
 * variables of handleMessage, so nothing carries over from one message to the next.
 */
@Component
public class YJKPSettlementUploadListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Holds one upload log record per message: it is saved with send status "0" before the upload
     * and updated once processing ends.
     */
    @Autowired
    private SettlementUploadLoggerService settlementUploadLoggerService;
    @Autowired
    private SettlementResultLoggerService settlementResultLoggerService;
    /**
     * Used for three kinds of send: the receipt acknowledgement, the failure result after a
     * non-zero platform code, and the failure result after an exception.
     */
    @Autowired
    private RabbitMqService rabbitMQService;

    /**
     * Runs the whole pipeline for one message: acknowledge, renumber items, log, map, post, then
     * record the outcome. The inner catch handles processing failures, and the outer catch handles
     * the rest.
     */
    @RabbitListener(bindings = @QueueBinding(value = @Queue(value = "sap.invoiceByMail.pyt", durable = "true"),
            exchange = @Exchange(value = "sap", durable = "true", type = "topic"), key = "sap-s.invoiceByMail"))
    public void handleMessage(Message message) {
        try {
            // The body is decoded as UTF-8 by name here and again below, which makes
            // UnsupportedEncodingException a checked case; the outer catch covers it.
            logger.info("【***************接收邮件开票结算单上传请求***************】:"+new String(message.getBody(), "utf-8"));
            logger.info("【***************接收邮件开票结算单上传请求时间***************】:" + Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
            SettlementUploadLoggerWithBLOBs settlementUploadLoggerWithBLOBs = new SettlementUploadLoggerWithBLOBs();
            ApplyBillParam applyBillParam = new ApplyBillParam();
            // These three locals are declared outside the inner try so its catch block can still
            // report the request and settlement numbers and know whether SAP was already
            // acknowledged.
            String requestNo = null;
            String settlementNo = null;
            boolean accepted = false;
            try {
                JSONObject jsonObject = JSON.parseObject(new String(message.getBody(), "utf-8"));
                // HEAD must be present; a missing HEAD makes toString throw before the
                // acknowledgement, so accepted stays false and no failure result is sent.
                JSONObject zmain1 = JSON.parseObject(jsonObject.get("HEAD").toString());
                requestNo = zmain1.getString("UUID");
                settlementNo = zmain1.getString("VBELN");

                ReturnBackBody returnBackBody = new ReturnBackBody();
                returnBackBody.setZsend("PYT");
                returnBackBody.setZreceive("SAP");
                returnBackBody.setZrequestNo(requestNo);
                // Status "1" is sent before any field is validated, so SAP sees the request as
                // received even if mapping or upload later fails; the catch block compensates for
                // that.
                returnBackBody.setZstatus("1");
                returnBackBody.setZinterface("PYT-007");
                JSONObject jsonObjectMessage = new JSONObject();
                jsonObjectMessage.put("item",returnBackBody);
                rabbitMQService.doSend(ZKH.EXCHANGE, ZKH.ROUTING_KEY, JSON.toJSONString(jsonObjectMessage));
                accepted = true;

                JSONObject zjsonObject = null;
                 //组装随机数
                String sjm= Tools.get20UUID();
                // The rewritten JSON is parsed again, so every ITEM line read below carries the
                // new POSNR from nohebing, and the ITEM1 mapping is available for logging.
                String chuli=nohebing( new String(message.getBody(), "utf-8"),sjm);
                zjsonObject = JSON.parseObject(chuli);
                logger.info("【***************组装关系处理***************】"+chuli);
                JSONArray titleArrayITEM1 = zjsonObject.getJSONArray("ITEM1");
                // Storing the id mapping and the random prefix on the log record lets new
                // settlement item ids be traced back to the SAP POSNR values.
                settlementUploadLoggerWithBLOBs.setExt1(titleArrayITEM1.toString());
                settlementUploadLoggerWithBLOBs.setExt4(sjm);
                settlementUploadLoggerWithBLOBs.setExt3("New");
                settlementUploadLoggerWithBLOBs.setZkhMessage(new String(message.getBody(), "utf-8"));
                settlementUploadLoggerWithBLOBs.setRequestNo(requestNo);
                settlementUploadLoggerWithBLOBs.setSettlementNo(settlementNo);
                settlementUploadLoggerWithBLOBs.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                settlementUploadLoggerWithBLOBs.setSendStatus("0");
                // Saved with status "0" before the upload is attempted; later steps change only
                // the in-memory copy until an update call persists it.
                settlementUploadLoggerService.save(settlementUploadLoggerWithBLOBs);
                JSONObject zmain= JSON.parseObject(zjsonObject.get("HEAD").toString());
                List<OrderMainParam> orderMainParamList =new ArrayList<>();
                OrderMainParam orderMainParam = new OrderMainParam();
                orderMainParam.setPosNo(zmain.getString("VBELN"));
                List<InvoiceTitleParam> title =new ArrayList<>();
                InvoiceTitleParam invoiceTitleParam =new InvoiceTitleParam();
                invoiceTitleParam.setName(zmain.getString("NAME1"));
                // FKDAT in the form YYYY-MM-DD becomes YYYYMMDD; a missing FKDAT throws here and
                // lands in the inner catch.
                orderMainParam.setPosDate(zmain.getString("FKDAT").replace("-",""));
                String extend1 = zmain.getString("EXTEND1");
                String gsdm = zmain.getString("BUKRS");
                // Company code and extension are concatenated; for example BUKRS "A1" with EXTEND1
                // "X" gives "A1X", while an empty EXTEND1 leaves just "A1".
                if(!Tools.isEmpty(extend1)){
                    orderMainParam.setExt1(gsdm+extend1);
                }else{
                    orderMainParam.setExt1(gsdm);
                }
                orderMainParam.setStoreCode(gsdm);
                String zinvoiceType = zmain.getString("ZPZFFP");
                String invoiceType = "";
                // If ZPZFFP matches none of the four Variable constants, invoiceType stays the
                // empty string rather than null.
                if (Variable.s.equals(zinvoiceType)) {
                    invoiceType = "s";
                } else if (Variable.c.equals(zinvoiceType)) {
                    invoiceType = "c";
                } else if (Variable.ce.equals(zinvoiceType)) {
                    invoiceType = "ce";
                } else if (Variable.se.equals(zinvoiceType)) {
                    invoiceType = "se";
                }
                orderMainParam.setInvoiceType(invoiceType);
                orderMainParam.setRemark(zmain.getString("ZCWBZ"));

                invoiceTitleParam.setTaxerId(zmain.getString("TAXNUMXL"));
                invoiceTitleParam.setCompanyAddr(zmain.getString("ZKPDZ1"));
                invoiceTitleParam.setCompanyPhone(zmain.getString("ZKPDZ"));
                invoiceTitleParam.setBankName(zmain.getString("BANKA"));
                invoiceTitleParam.setBankAccount(zmain.getString("BANKN"));
                title.add(invoiceTitleParam);
                applyBillParam.setTitle(title);
                // The status taken from STAUTS is overwritten with "2" inside the loop whenever
                // the billing type is RE or IG.
                orderMainParam.setStatus(zmain.getString("STAUTS"));
                orderMainParam.setOriginInvoiceNo(zmain.getString("ZBILLINGNO"));
                orderMainParam.setOriginInvoiceCode(zmain.getString("ZBILLINGCODE"));
                orderMainParam.setPurchaserEmail(zmain.getString("ZEMAIL"));
                String zkpjqr = zmain.getString("ZKPJQR");
                orderMainParam.setExt2(zkpjqr);
                orderMainParam.setPurchaserInfoFill("1");
                orderMainParam.setSellerInfoFill("0");
                orderMainParam.setBusinessBillType("AR");

                List<OrderDetailsParam> details = new ArrayList<>();
                JSONArray titleArray = zjsonObject.getJSONArray("ITEM");
                // ITEM must be present, because a missing key gives a null array and size()
                // throws. With an empty array no details are built, and the main amountWithTax is
                // never set, since it is only assigned inside this loop.
                for (int k = 0; k < titleArray.size(); k++) {
                    OrderDetailsParam orderDetailsParam = new OrderDetailsParam();
                    JSONObject jsonTitle = titleArray.getJSONObject(k);
                    String POSNR = jsonTitle.getString("POSNR");
                    orderDetailsParam.setOrderItemNo(POSNR);
                    String ARKTX = jsonTitle.getString("ARKTX");
                    orderDetailsParam.setItemName(ARKTX);
                    String amountWithTax =   jsonTitle.getString("TOTAL");
                    String amountWithoutTax = jsonTitle.getString("NETWR");
                    String taxAmount =   jsonTitle.getString("MWSBP");
                    String outerDiscountWithTax =  jsonTitle.getString("NETWR1");
                    String outerDiscountWithoutTax =  jsonTitle.getString("NETWR1_NET");
                    String outerDiscountTax =  jsonTitle.getString("NETWR1_TAX");
                    String taxRate =  jsonTitle.getString("ZRATE");
                    // ZRATE, UNITPRICE and FKIMG are required: a null or non-numeric value throws
                    // during Float or BigDecimal construction and sends the message to the inner
                    // catch.
                    orderDetailsParam.setTaxRate(new Float(taxRate));
                    String quantityUnit =  jsonTitle.getString("EXTEND6");
                    orderDetailsParam.setQuantityUnit(quantityUnit);




                    String dj = jsonTitle.getString("UNITPRICE");
                    orderDetailsParam.setUnitPrice(new BigDecimal(dj));
                    String sku = jsonTitle.getString("MATNR");

                    orderDetailsParam.setVehicleType(sku);
                    String itemSpec = jsonTitle.getString("ZKHGGXH");
                    orderDetailsParam.setItemSpec(itemSpec);
                    String quantity = jsonTitle.getString("FKIMG");
                    orderDetailsParam.setQuantity(new BigDecimal(quantity));

                    String fkart = zmain.getString("FKART");
                    // For billing types RE and IG, amounts are negated by prefixing "-" (for
                    // example TOTAL "100.00" becomes "-100.00", and quantity 3 becomes "-3"),
                    // while discount strings keep the sign SAP sent. For all other types, every
                    // minus sign is stripped from the three discount strings so they end up
                    // non-negative; in that branch NETWR1, NETWR1_NET and NETWR1_TAX must be
                    // present or replace throws.
                    if ("RE".equals(fkart)||"IG".equals(fkart)) {
                        amountWithTax="-"+amountWithTax;
                        amountWithoutTax="-"+amountWithoutTax;
                        taxAmount= "-"+taxAmount;
                        String Rquantity="-"+orderDetailsParam.getQuantity();
                        orderDetailsParam.setQuantity(new BigDecimal(Rquantity));
                         orderMainParam.setStatus("2");
                    }else{
                        outerDiscountWithTax =  outerDiscountWithTax.replace("-","");
                        outerDiscountWithoutTax =  outerDiscountWithoutTax.replace("-","");
                        outerDiscountTax = outerDiscountTax.replace("-","");
                    }
                    String priceMethod = zmain.getString("PRICEMETHOD");
                    // PRICEMETHOD "0" maps to detail price method "2", and "1" maps to "3". The
                    // main amount is set from HEAD TOTAL on every pass with the same value, and
                    // any other PRICEMETHOD leaves both unset.
                    if ("0".equals(priceMethod)) {
                        orderMainParam.setAmountWithTax(new BigDecimal(zmain.getString("TOTAL")));
                        orderDetailsParam.setPriceMethod("2");
                    }else  if ("1".equals(priceMethod)) {
                        orderMainParam.setAmountWithTax(new BigDecimal(zmain.getString("TOTAL")));
                        orderDetailsParam.setPriceMethod("3");
                    }
                    orderDetailsParam.setAmountWithoutTax(new BigDecimal(amountWithoutTax));
                    orderDetailsParam.setAmountWithTax(new BigDecimal(amountWithTax));
                    orderDetailsParam.setTaxAmount(new BigDecimal(taxAmount));
                    String zxszk = zmain.getString("ZXSZK");
                    // Discounts are taken from SAP only when NETWR1 is non-empty and ZXSZK is "X";
                    // otherwise all three are forced to zero, so the detail never carries null
                    // discounts.
                    if (!Tools.isEmpty(outerDiscountWithTax) && "X".equals(zxszk)) {
                        orderDetailsParam.setOuterDiscountWithTax(new BigDecimal(outerDiscountWithTax));
                        orderDetailsParam.setOuterDiscountWithoutTax(new BigDecimal(outerDiscountWithoutTax));
                        orderDetailsParam.setOuterDiscountTax(new BigDecimal(outerDiscountTax));
                    }else{
                        orderDetailsParam.setOuterDiscountWithoutTax(new BigDecimal("0"));
                        orderDetailsParam.setOuterDiscountTax(new BigDecimal("0"));
                        orderDetailsParam.setOuterDiscountWithTax(new BigDecimal("0"));
                    }
                    // MATL_CODE feeds both codes, and MATNR is stored as the vehicle type.
                    orderDetailsParam.setVolunCode(jsonTitle.getString("MATL_CODE"));
                    orderDetailsParam.setItemCode(jsonTitle.getString("MATL_CODE"));
                    String taxPre = jsonTitle.getString("ZXSZC");
                    String taxPreCon = jsonTitle.getString("ZXSNR");
                    String zeroTax = jsonTitle.getString("ZSLBZ");
                    orderDetailsParam.setTaxPre(taxPre);
                    orderDetailsParam.setTaxPreCon(taxPreCon);
                    orderDetailsParam.setZeroTax(zeroTax);
                    details.add(orderDetailsParam);
                }
                orderMainParam.setDetails(details);
                orderMainParamList.add(orderMainParam);
                // Each message produces exactly one main record whose details are the ITEM lines,
                // in their original order.
                applyBillParam.setMain(orderMainParamList);
                List<InvoiceUserParam> user =new ArrayList<>();
                InvoiceUserParam invoiceUserParam =new InvoiceUserParam();
                // A single user entry with an empty mobile phone is always attached.
                invoiceUserParam.setMobilePhone("");
                user.add(invoiceUserParam);
                applyBillParam.setUser(user);
                logger.info("【***************上传订单数据***************】"+JSONObject.toJSONString(applyBillParam));
                // This only changes the in-memory record; it is persisted by the update at the end
                // or by the update in the catch block.
                settlementUploadLoggerWithBLOBs.setMessage(JSONObject.toJSONString(applyBillParam));
                JSONObject jsonObject1=new JSONObject();
                jsonObject1.put("appKey", ZKH.APP_KEY);
                jsonObject1.put("requestData", applyBillParam);
                String path=ZKH.applyBillURL;
                // The response must be JSON with "header" and "body" keys; a missing key throws
                // after the acknowledgement, so the catch block reports a failure result to SAP.
                String str= OkHttpClientUtil.doPost(path,jsonObject1.toJSONString());
                logger.info("【***************上传集成平台订单数据***************】"+jsonObject1.toJSONString());
                JSONObject jsonObject2 = JSON.parseObject(str);

                JSONObject header = JSON.parseObject(jsonObject2.get("header").toString());
                String code = header.getString("code");
                String body = jsonObject2.get("body").toString();
                // On code "0" nothing is sent back from here; only the log line records success.
                if("0".equals(code)){
                    logger.info("【***************接收结算单同步反馈成功***************】"+str);
                }else{
                    logger.info("【***************接收结算单同步反馈失败***************】"+str);
                    // The failure result carries result "-1", the platform body as the message,
                    // and empty invoice number and code, so SAP receives a final outcome for the
                    // request it saw acknowledged.
                    SettlementResultBody settlementResultBody=new SettlementResultBody();
                    settlementResultBody.setSettlementNo(settlementNo);
                    settlementResultBody.setStatus("1");
                    settlementResultBody.setResult("-1");
                    settlementResultBody.setResultMsg(body);
                    settlementResultBody.setInvoiceNo("");
                    settlementResultBody.setInvoiceCode("");
                    settlementResultBody.setRequestNo(requestNo);
                    JSONObject jsonObjectResult=new JSONObject();
                    jsonObjectResult.put("settlementResult", settlementResultBody);
                    rabbitMQService.doSend( ZKH.SETTLEMENT_RESULT_EXCHANGE,  ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObjectResult));
                    SettlementResultLoggerWithBLOBs settlementResultLogger = new SettlementResultLoggerWithBLOBs();
                    settlementResultLogger.setStatus("1");
                    settlementResultLogger.setSendStatus("1");
                    settlementResultLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                    settlementResultLogger.setMessage(str);
                    settlementResultLogger.setZkhMessage(JSON.toJSONString(jsonObjectResult));
                    settlementResultLogger.setSettlementNo(settlementNo);
                    // The result log is saved with send status "1" because the result message was
                    // already sent just above.
                    settlementResultLoggerService.save(settlementResultLogger);
                    logger.info("【***************调用结算单同步反馈接口异常,直接下发SAP***************】"+JSON.toJSONString(jsonObjectResult));
                }
            }catch (Exception e){
                // Any failure in mapping, upload or result reporting marks the upload log record
                // "-1". That record may never have been saved if the failure happened before the
                // save step.
                e.printStackTrace();
                logger.error("【***************接收结算单同步反馈异常***************】");
                settlementUploadLoggerWithBLOBs.setMessage(JSONObject.toJSONString(applyBillParam));
                settlementUploadLoggerWithBLOBs.setSendStatus("-1");
                settlementUploadLoggerWithBLOBs.setId(settlementUploadLoggerWithBLOBs.getId());
                settlementUploadLoggerService.update(settlementUploadLoggerWithBLOBs);
                // A failure result is sent only once the acknowledgement has gone out; earlier
                // failures, such as unparseable JSON or a missing HEAD, leave SAP with no message
                // at all.
                if (accepted) {
                    SettlementResultBody failBody = new SettlementResultBody();
                    failBody.setSettlementNo(settlementNo);
                    failBody.setStatus("1");
                    failBody.setResult("-1");
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of throwing.
                    failBody.setResultMsg(String.valueOf(e.getMessage()));
                    failBody.setInvoiceNo("");
                    failBody.setInvoiceCode("");
                    failBody.setRequestNo(requestNo);
                    JSONObject failResult = new JSONObject();
                    failResult.put("settlementResult", failBody);
                    rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(failResult));
                }
            }
            // Status "1" means the inner block ended without an exception, including when the
            // platform answered with a non-zero code; "-1" set by the catch is kept.
            if (!"-1".equals(settlementUploadLoggerWithBLOBs.getSendStatus())) {
                settlementUploadLoggerWithBLOBs.setSendStatus("1");
                settlementUploadLoggerWithBLOBs.setId(settlementUploadLoggerWithBLOBs.getId());
                settlementUploadLoggerService.update(settlementUploadLoggerWithBLOBs);
            }

        }catch (Exception e) {
            // This is reached by decoding errors and by exceptions thrown from the inner catch
            // itself. Spring AMQP's default error handler treats MessageConversionException as
            // fatal, so the message is rejected without requeue instead of being redelivered; the
            // original exception is not attached.
            throw new MessageConversionException("【***************消息消费失败，移出消息队列，不再试错***************】");
        }

    }


    /**
     * Returns the input JSON with each ITEM line renumbered and an ITEM1 list mapping old to new
     * ids. Every line gets POSNR set to sjm + "#" + one short id + (1000 + index), HE_FLAG "0",
     * and its previous POSNR under "oldid". ITEM1 holds, in the same order, maps of zkhItemId
     * (old) to settlementItemId (new). A missing ITEM throws on size(), and an empty ITEM gives an
     * empty ITEM1.
     */
    public String nohebing(String zkhjson,String sjm) {
        String result="";
        JSONObject zjsonObject = JSON.parseObject(zkhjson);
        JSONArray titleArray = zjsonObject.getJSONArray("ITEM");
        List list=new ArrayList();
        // Generated once per call, so all lines of one message share it and only the numeric
        // suffix tells them apart.
        String shortUUID = Tools.generateShortUuid();
        for(int k=0;k<titleArray.size();k++) {
            // The offset keeps suffixes four digits wide for up to 9000 lines: index 0 gives
            // "1000" and index 2 gives "1002".
            int newK = 1000 + k;
            Map cl2 = new HashMap();
            JSONObject jsonTitle = titleArray.getJSONObject(k);
            String oldid = jsonTitle.getString("POSNR");
            String newid = sjm + "#"+shortUUID+newK;
            jsonTitle.put("POSNR",newid);
            jsonTitle.put("HE_FLAG","0");
            jsonTitle.put("oldid",oldid);
            titleArray.set(k,jsonTitle);
            cl2.put("zkhItemId",oldid);
            cl2.put("settlementItemId",newid);
            list.add(cl2);
        }
        zjsonObject.put("ITEM",titleArray);
        // ITEM1 is the mapping that handleMessage stores in the upload log's Ext1.
        zjsonObject.put("ITEM1",list);
        result = zjsonObject.toJSONString();
        return result;
    }





}
