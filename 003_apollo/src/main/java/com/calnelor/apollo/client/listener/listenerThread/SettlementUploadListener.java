/*
 * Consumes settlement-upload messages from a RabbitMQ topic binding, acknowledges each one back to
 * SAP, and turns the settlement's HEAD and ITEM data into an invoice-application request.
 * handleMessage drives the flow. It parses the body and rejects red electronic invoices that lack
 * the original invoice number and code. It then rewrites the line items through hebing (grouping
 * identical goods) or nohebing (renumbering only) and hands the result to orderMain, which builds
 * the ApplyBillParam JSON with help from zkhItemName, zkhItemSpec and zkhInvoiceType. Progress is
 * kept in a settlement-upload log row whose sendStatus moves from "0" to "1", or to "-1" on
 * failure, and some failures are also reported back through a settlement-result message and log
 * row.
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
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
 * Spring singleton shared by every delivery; its fields are only the logger and injected services,
 * so all per-message state lives in locals of handleMessage.
 */
@Component
public class SettlementUploadListener {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Upload log rows: saved on receipt, updated with the final status, and looked up with
     * selectByParam2 and deleted when a mail-invoicing settlement arrives again.
     */
    @Autowired
    private SettlementUploadLoggerService settlementUploadLoggerService;

    /**
     * Stores one result row each time a failure result is sent back with a log entry.
     */
    @Autowired
    private SettlementResultLoggerService settlementResultLoggerService;

    /**
     * Publishes both the immediate receipt acknowledgement and the settlement-result messages.
     */
    @Autowired
    private RabbitMqService rabbitMQService;

    /**
     * Declares a durable queue bound to the durable topic exchange with routing key
     * sap.statement.create. The whole body is wrapped so that any exception is rethrown as
     * MessageConversionException, which Spring AMQP's default error handler treats as fatal and
     * rejects without requeue, so a bad message is consumed once rather than redelivered in a
     * loop.
     */
    @RabbitListener(
            bindings = @QueueBinding(
                    value = @Queue(value = "pyt.statement.create", durable = "true"),
                    exchange = @Exchange(value = "sap.statement", durable = "true", type = "topic"),
                    key = "sap.statement.create")
    )
    public void handleMessage(Message message) {
        try {
            logger.info("【***************接收结算单上传请求***************】:" + new String(message.getBody(), "utf-8"));
            logger.info("【***************接收结算单上传请求时间***************】:" + Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
            SettlementUploadLoggerWithBLOBs settlementUploadLoggerWithBLOBs = new SettlementUploadLoggerWithBLOBs();
            String applyBillParam = "";
            // HEAD must be present, because get("HEAD").toString() throws on a missing key, which
            // ends in the outer catch.
            JSONObject hbjsonObject = JSON.parseObject(new String(message.getBody(),"utf-8"));
            JSONObject zmain1 = JSON.parseObject(hbjsonObject.get("HEAD").toString());
            // UUID is echoed in every reply, VBELN is the settlement number that keys both log
            // tables, and ZCKKHTS selects the mail-invoicing or push branch below.
            String requestNo = zmain1.getString("UUID");
            String settlementNo = zmain1.getString("VBELN");
            String yjkp = zmain1.getString("ZCKKHTS");
            // The acknowledgement is sent before any validation, so SAP gets status "1" for every
            // parseable message even when processing later fails or returns early.
            ReturnBackBody returnBackBody = new ReturnBackBody();
            returnBackBody.setZsend("PYT");
            returnBackBody.setZreceive("SAP");
            returnBackBody.setZrequestNo(requestNo);
            returnBackBody.setZstatus("1");
            returnBackBody.setZinterface("PYT-007");
            JSONObject jsonObjectMessage = new JSONObject();
            jsonObjectMessage.put("item", returnBackBody);
            // Acknowledgements go to ZKH.EXCHANGE, while results use the separate
            // settlement-result exchange and routing key.
            rabbitMQService.doSend(ZKH.EXCHANGE, ZKH.ROUTING_KEY, JSON.toJSONString(jsonObjectMessage));
            String originInvoiceNo = zmain1.getString("ZBILLINGNO");
            String originInvoiceCode = zmain1.getString("ZBILLINGCODE");

            //发票类型
            String zinvoiceType = zmain1.getString("ZPZFFP");
            //参考
            String kf = zmain1.getString("ZCONT");
            settlementUploadLoggerWithBLOBs.setExt2(kf);
            String invoiceType = zkhInvoiceType(zinvoiceType);

            //开票方式
            String fkart = zmain1.getString("FKART");
            // Red invoices (FKART RE or IG) of electronic type ce must reference the original
            // invoice. Only when ZBILLINGNO and ZBILLINGCODE are both empty does a failure result
            // go straight back, and the method returns without saving any upload log row; if just
            // one of them is empty the check passes.
            if(("RE".equals(fkart) || "IG".equals(fkart)) && "ce".equals(invoiceType) && (Tools.isEmpty(originInvoiceNo) && Tools.isEmpty(originInvoiceCode))){
                SettlementResultBody settlementResultBody = new SettlementResultBody();
                settlementResultBody.setSettlementNo(settlementNo);
                settlementResultBody.setStatus("1");
                // Status "1" with result "-1" and empty invoice number and code is the failure
                // shape used for every result this class sends.
                settlementResultBody.setResult("-1");
                settlementResultBody.setResultMsg("电子发票开具红字发票时原始发票号码或代码不能为空");
                settlementResultBody.setInvoiceNo("");
                settlementResultBody.setInvoiceCode("");
                settlementResultBody.setRequestNo(requestNo);
                //返回结果
                JSONObject jsonObjectResult = new JSONObject();
                jsonObjectResult.put("settlementResult", settlementResultBody);
                rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObjectResult));

                SettlementResultLoggerWithBLOBs settlementResultLogger = new SettlementResultLoggerWithBLOBs();
                settlementResultLogger.setStatus("1");
                settlementResultLogger.setSendStatus("1");
                settlementResultLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                settlementResultLogger.setMessage(JSON.toJSONString(settlementResultBody));
                settlementResultLogger.setZkhMessage(JSON.toJSONString(jsonObjectResult));
                settlementResultLogger.setSettlementNo(settlementNo);
                settlementResultLoggerService.save(settlementResultLogger);

                logger.info("【***************直接下发SAP***************】" + JSON.toJSONString(jsonObjectResult));
                return;
            }
            // ZHBKP "X" merges identical goods lines and anything else only renumbers them. Both
            // paths return the body with ITEM rewritten and an ITEM1 list mapping original to new
            // item numbers.
            String hebing = zmain1.getString("ZHBKP");
            JSONObject zjsonObject = null;
            // sjm prefixes every generated item number and is stored in ext4, alongside the ITEM1
            // mapping in ext1, so the new numbers can be traced back to this upload.
            String sjm = Tools.get20UUID();
            if ("X".equals(hebing)) {
                //处理需要合并的行项目
                String chuli = hebing(new String(message.getBody(),"utf-8"),sjm);
                zjsonObject = JSON.parseObject(chuli);
                logger.info("【***************合并的***************】" + chuli);
                JSONArray titleArray = zjsonObject.getJSONArray("ITEM1");
                settlementUploadLoggerWithBLOBs.setExt1(titleArray.toString());
                settlementUploadLoggerWithBLOBs.setExt4(sjm);
            } else {
                //处理不需要合并的行项目
                String chuli = nohebing(new String(message.getBody(),"utf-8"),sjm);
                zjsonObject = JSON.parseObject(chuli);
                logger.info("【***************不合并的***************】" + chuli);
                JSONArray titleArray = zjsonObject.getJSONArray("ITEM1");
                settlementUploadLoggerWithBLOBs.setExt1(titleArray.toString());
                settlementUploadLoggerWithBLOBs.setExt4(sjm);
            }
            // With ZCKKHTS equal to Variable.X the request is only logged and the application JSON
            // is stored in the row; no HTTP push happens in this branch. Rows already logged under
            // the same settlement number are deleted first, so a resent settlement replaces its
            // earlier log.
            if (Variable.X.equals(yjkp)) {
                try{
                    Map map = new HashMap<>();
                    map.put("settlementNo", settlementNo);
                    List<Map> list = settlementUploadLoggerService.selectByParam2(map);
                    if(list != null && list.size() > 0){
                        String id = "";
                        for(Map map2 : list){
                            id = map2.get("id").toString();
                            settlementUploadLoggerService.delete(Integer.parseInt(id));
                            logger.info("【***************已存在凭邮件开票逻辑处理***************】");
                            //入库存储请求报文
                            settlementUploadLoggerWithBLOBs.setZkhMessage(new String(message.getBody(),"utf-8"));
                            settlementUploadLoggerWithBLOBs.setRequestNo(requestNo);
                            settlementUploadLoggerWithBLOBs.setSettlementNo(settlementNo);
                            settlementUploadLoggerWithBLOBs.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                            settlementUploadLoggerWithBLOBs.setSendStatus("0");
                            settlementUploadLoggerService.save(settlementUploadLoggerWithBLOBs);
                        }
                    }else {
                        logger.info("【***************凭邮件开票逻辑处理***************】");
                        //入库存储请求报文
                        settlementUploadLoggerWithBLOBs.setZkhMessage(new String(message.getBody(),"utf-8"));
                        settlementUploadLoggerWithBLOBs.setRequestNo(requestNo);
                        settlementUploadLoggerWithBLOBs.setSettlementNo(settlementNo);
                        settlementUploadLoggerWithBLOBs.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                        settlementUploadLoggerWithBLOBs.setSendStatus("0");
                        settlementUploadLoggerService.save(settlementUploadLoggerWithBLOBs);
                    }
                    //拼接申请开票str
                    applyBillParam = orderMain(zjsonObject);
                }catch (Exception e){
                    e.printStackTrace();
                    logger.error("【***************凭邮件开票逻辑处理异常***************】");
                    settlementUploadLoggerWithBLOBs.setMessage(applyBillParam);
                    settlementUploadLoggerWithBLOBs.setYjkp("X");
                    settlementUploadLoggerWithBLOBs.setSendStatus("-1");
                    settlementUploadLoggerWithBLOBs.setId(settlementUploadLoggerWithBLOBs.getId());
                    settlementUploadLoggerService.update(settlementUploadLoggerWithBLOBs);
                }

                // applyBillParam is still "" if orderMain threw, so the message column is emptied
                // in that case.
                settlementUploadLoggerWithBLOBs.setMessage(applyBillParam);
                settlementUploadLoggerWithBLOBs.setYjkp("X");
            }else if("".equals(yjkp)) {
                try{
                    // Saved with sendStatus "0" before the application is built, so a later
                    // failure still leaves a row recording the receipt.
                    settlementUploadLoggerWithBLOBs.setZkhMessage(new String(message.getBody(),"utf-8"));
                    settlementUploadLoggerWithBLOBs.setRequestNo(requestNo);
                    settlementUploadLoggerWithBLOBs.setSettlementNo(settlementNo);
                    settlementUploadLoggerWithBLOBs.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                    settlementUploadLoggerWithBLOBs.setSendStatus("0");
                    settlementUploadLoggerService.save(settlementUploadLoggerWithBLOBs);

                    applyBillParam = orderMain(zjsonObject);
                }catch (Exception e){
                    e.printStackTrace();
                    logger.error("【***************SAP开票逻辑处理异常***************】");
                    settlementUploadLoggerWithBLOBs.setMessage(applyBillParam);
                    settlementUploadLoggerWithBLOBs.setSendStatus("-1");
                    settlementUploadLoggerWithBLOBs.setId(settlementUploadLoggerWithBLOBs.getId());
                    settlementUploadLoggerService.update(settlementUploadLoggerWithBLOBs);
                }

                settlementUploadLoggerWithBLOBs.setMessage(applyBillParam);
                // Request envelope: appKey plus the whole application JSON as a string field,
                // posted to ZKH.applyBillURL.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appKey", ZKH.APP_KEY);
                jsonObject.put("requestData", applyBillParam);

                String path = ZKH.applyBillURL;
                //推送申请开票
                String str = "";
                try {
                    str = OkHttpClientUtil.doPost(path, jsonObject.toJSONString());
                    // The reply must contain header and body keys. header.code "0" means success,
                    // and any other code becomes a failure result carrying the reply body as its
                    // message.
                    JSONObject jsonObject2 = JSON.parseObject(str);
                    JSONObject header = JSON.parseObject(jsonObject2.get("header").toString());
                    String code = header.getString("code");
                    String body = jsonObject2.get("body").toString();
                    if ("0".equals(code)) {
                        logger.info("【***************接收结算单同步反馈成功***************】"+str);
                    } else {
                        // A non-zero code does not touch sendStatus, so the upload row still ends
                        // with "1"; only an exception marks it "-1".
                        logger.info("【***************接收结算单同步反馈失败***************】"+str);
                        SettlementResultBody settlementResultBody = new SettlementResultBody();
                        settlementResultBody.setSettlementNo(settlementNo);
                        settlementResultBody.setStatus("1");
                        settlementResultBody.setResult("-1");
                        settlementResultBody.setResultMsg(body);
                        settlementResultBody.setInvoiceNo("");
                        settlementResultBody.setInvoiceCode("");
                        settlementResultBody.setRequestNo(requestNo);
                        //返回结果
                        JSONObject jsonObjectResult = new JSONObject();
                        jsonObjectResult.put("settlementResult", settlementResultBody);
                        rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObjectResult));

                        SettlementResultLoggerWithBLOBs settlementResultLogger = new SettlementResultLoggerWithBLOBs();
                        settlementResultLogger.setStatus("1");
                        settlementResultLogger.setSendStatus("1");
                        settlementResultLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                        // The raw HTTP reply goes in the message column and the outgoing result in
                        // zkhMessage, the same layout as the early red-invoice return.
                        settlementResultLogger.setMessage(str);
                        settlementResultLogger.setZkhMessage(JSON.toJSONString(jsonObjectResult));
                        settlementResultLogger.setSettlementNo(settlementNo);
                        settlementResultLoggerService.save(settlementResultLogger);

                        logger.info("【***************调用结算单同步反馈接口异常,直接下发SAP***************】" + JSON.toJSONString(jsonObjectResult));
                    }
                }catch (Exception e){
                    // Network errors, unparsable replies or missing header/body keys land here.
                    // The log row is marked "-1" and SAP receives a failure result with the
                    // exception message, which String.valueOf renders as "null" when absent.
                    e.printStackTrace();
                    logger.error("【***************接收结算单同步反馈异常***************】");
                    settlementUploadLoggerWithBLOBs.setMessage(applyBillParam);
                    settlementUploadLoggerWithBLOBs.setSendStatus("-1");
                    settlementUploadLoggerWithBLOBs.setId(settlementUploadLoggerWithBLOBs.getId());
                    settlementUploadLoggerService.update(settlementUploadLoggerWithBLOBs);
                    SettlementResultBody failBody = new SettlementResultBody();
                    failBody.setSettlementNo(settlementNo);
                    failBody.setStatus("1");
                    failBody.setResult("-1");
                    failBody.setResultMsg(String.valueOf(e.getMessage()));
                    failBody.setInvoiceNo("");
                    failBody.setInvoiceCode("");
                    failBody.setRequestNo(requestNo);
                    JSONObject failResult = new JSONObject();
                    failResult.put("settlementResult", failBody);
                    rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(failResult));
                }
            }
            // Final status is "1" unless a catch set "-1". This update runs on every path that
            // reaches here, including the Variable.X branch that sent nothing over HTTP.
            if (!"-1".equals(settlementUploadLoggerWithBLOBs.getSendStatus())) {
                settlementUploadLoggerWithBLOBs.setSendStatus("1");
            }
            settlementUploadLoggerWithBLOBs.setId(settlementUploadLoggerWithBLOBs.getId());
            settlementUploadLoggerService.update(settlementUploadLoggerWithBLOBs);
        }catch(Exception e){
            throw new MessageConversionException("【***************消息消费失败，移出消息队列，不再试错***************】");
        }
    }
    /**
     * 不合并的行项目处理，为每行生成新行号
     */
    public String nohebing(String zkhjson,String sjm) {
        // Keeps every ITEM row and gives it a new POSNR made of sjm, "#", one short UUID shared by
        // the whole call, then 1000 plus the row index. With sjm S and UUID U, the third row
        // becomes S#U1002. Rows get HE_FLAG "0" and their original POSNR in oldid, and ITEM1 lists
        // one zkhItemId/settlementItemId pair per row in input order. The 1000 offset keeps the
        // index at four digits for up to 9000 rows.
        String result = "";
        JSONObject zjsonObject = JSON.parseObject(zkhjson);
        JSONArray titleArray = zjsonObject.getJSONArray("ITEM");
        List list = new ArrayList();
        String shortUUID = Tools.generateShortUuid();
        for (int k = 0; k < titleArray.size(); k++) {
            int newK = 1000+k;
            Map cl2 = new HashMap();
            JSONObject jsonTitle = titleArray.getJSONObject(k);
            String oldid = jsonTitle.getString("POSNR");
            String newid = sjm+"#"+shortUUID+ newK;
            jsonTitle.put("POSNR",newid);
            jsonTitle.put("HE_FLAG","0");
            jsonTitle.put("oldid",oldid);
            titleArray.set(k,jsonTitle);
            cl2.put("zkhItemId",oldid);
            cl2.put("settlementItemId",newid);
            list.add(cl2);
        }

        zjsonObject.put("ITEM",titleArray);
        zjsonObject.put("ITEM1",list);

        result = zjsonObject.toJSONString();
        return result;
    }

    /**
     * 合并的行项目处理
     * @return
     */
    public String hebing(String zkhjson,String sjm) {
        // Groups ITEM rows by name, spec, customer unit price and ZNETPR. The first row of each
        // group is kept, in first-seen order thanks to the LinkedHashMap, and later rows'
        // quantities and amounts are added into it. ITEM1 still has one entry per input row,
        // pointing each original POSNR at the surviving row's new number.
        String result = "";
        JSONObject zjsonObject = JSON.parseObject(zkhjson);
        JSONArray titleArray = zjsonObject.getJSONArray("ITEM");
        JSONArray titleArray2 = new JSONArray();
        Map cl = Maps.newLinkedHashMap();
        List list = new ArrayList();
            String shortUUID = Tools.generateShortUuid();
            // The index advances for merged rows too, so surviving numbers can skip: if rows 0 and
            // 1 merge and row 2 is new, the kept rows end in 1000 and 1002.
            for (int k = 0; k < titleArray.size(); k++) {
                int newK = 1000+k;
                Map cl2 = new HashMap();
                JSONObject jsonTitle = titleArray.getJSONObject(k);
                String khwlsl = jsonTitle.getString("ZKWMENG");
                String amountWithoutTax = jsonTitle.getString("NETWR");
                String outerDiscountWithTax = jsonTitle.getString("NETWR1");
                String taxAmount = jsonTitle.getString("MWSBP");
                String itemName = jsonTitle.getString("ARKTX");
                String itemSpec = jsonTitle.getString("ZGGXH");
                String quantity = jsonTitle.getString("FKIMG");
                String oldid = jsonTitle.getString("POSNR");
                //客户规格型号
                String khggxh = jsonTitle.getString("ZKHGGXH");
                //客户品名
                String khpm = jsonTitle.getString("ZMAKTX1");

                String kfunitprice = jsonTitle.getString("ZNETPR");
                //计数
                String jgjs = jsonTitle.getString("KPEIN");
                //单价
                String dj = jsonTitle.getString("UNITPRICE");
                // Stays zero when UNITPRICE is not positive; otherwise it is UNITPRICE/KPEIN at
                // eight decimals, so 25 and 2 give 12.50000000 in the key. UNITPRICE must be
                // numeric, and KPEIN must be numeric and non-zero when UNITPRICE is positive, or
                // BigDecimal throws.
                BigDecimal zkhdj = new BigDecimal(0.00);
                //计算客户单价
                if (new BigDecimal(dj).compareTo(new BigDecimal(0)) > 0) {
                    zkhdj = new BigDecimal(dj).divide(new BigDecimal(jgjs), 8, BigDecimal.ROUND_HALF_UP);
                }

                //客户品名和客户规格型号都存在时优先使用
                if (StringUtils.isNotBlank(khggxh) && StringUtils.isNotBlank(khpm)) {
                    // The customer name and spec replace the defaults only in the grouping key;
                    // the stored row keeps its own ARKTX and ZGGXH.
                    itemName = khpm;
                    itemSpec = khggxh;
                }
                //判断是否存在
                if (cl.containsKey(itemName + "|" + itemSpec + "|" + zkhdj+"|"+kfunitprice)) {
                    //存在，合并
                    JSONObject jsonObject = (JSONObject) cl.get(itemName + "|" + itemSpec + "|" + zkhdj+"|"+kfunitprice);

                    //合并计数
                    //客户物流数量
                    BigDecimal a = new BigDecimal(jsonObject.getString("ZKWMENG")).add(new BigDecimal(khwlsl));
                    // Sums are written back as plain strings with trailing zeros stripped, so 2.0
                    // plus 3 gives "5" and 100.00 gives "100" rather than 1E+2. Only NETWR1 treats
                    // an empty value as zero; the other summed fields must be numeric on every
                    // row.
                    jsonObject.put("ZKWMENG", a.stripTrailingZeros().toPlainString());
                    //不含税金额
                    BigDecimal b = new BigDecimal(jsonObject.getString("NETWR")).add(new BigDecimal(amountWithoutTax));
                    jsonObject.put("NETWR", b.stripTrailingZeros().toPlainString());
                    //折扣
                    String mergedZk = jsonObject.getString("NETWR1");
                    BigDecimal c = new BigDecimal(Tools.isEmpty(mergedZk) ? "0" : mergedZk).add(new BigDecimal(Tools.isEmpty(outerDiscountWithTax) ? "0" : outerDiscountWithTax));
                    jsonObject.put("NETWR1", c.stripTrailingZeros().toPlainString());
                    //税额
                    BigDecimal e = new BigDecimal(jsonObject.getString("MWSBP")).add(new BigDecimal(taxAmount));
                    jsonObject.put("MWSBP", e.stripTrailingZeros().toPlainString());
                    //数量
                    BigDecimal d = new BigDecimal(jsonObject.getString("FKIMG")).add(new BigDecimal(quantity));
                    jsonObject.put("FKIMG", d.stripTrailingZeros().toPlainString());
                    //合并标示
                    jsonObject.put("HE_FLAG","1");
                    //原ID
                    String hangid = jsonObject.getString("oldid");
                    // oldid accumulates every original POSNR joined by "@", e.g. 10@20@30 after
                    // three rows merge.
                    jsonObject.put("oldid",hangid+"@"+oldid);

                    cl2.put("zkhItemId",oldid);
                    cl2.put("settlementItemId",jsonObject.getString("POSNR"));
                    cl.put(itemName + "|" + itemSpec + "|" + zkhdj+"|"+kfunitprice, jsonObject);
                } else {
                    //不存在，加入集合中--直接存入
                    cl.put(itemName + "|" + itemSpec + "|" + zkhdj+"|"+kfunitprice, jsonTitle);

                    // The row object was put into the map before its POSNR is rewritten; it is the
                    // same object, so the map entry carries the new number as well.
                    String newid = sjm+"#"+shortUUID+ newK;
                    jsonTitle.put("POSNR",newid);
                    jsonTitle.put("HE_FLAG","0");
                    jsonTitle.put("oldid",oldid);
                    cl2.put("zkhItemId",oldid);
                    cl2.put("settlementItemId",newid);
                }
                list.add(cl2);
            }

            // Rebuilds ITEM from the map, so the output has one row per group.
            Iterator keys = cl.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject detail = (JSONObject) cl.get(key);
                titleArray2.add(detail);
            }

        zjsonObject.put("ITEM",titleArray2);
        zjsonObject.put("ITEM1",list);

        result = zjsonObject.toJSONString();
        return result;
    }


    /**
     * 主要处理逻辑
     * @param zjsonObject
     * @return
     * @throws Exception
     */
    public String orderMain(JSONObject zjsonObject) throws Exception {

            // Builds a single OrderMainParam from HEAD and one OrderDetailsParam per ITEM row,
            // then wraps them with one buyer title and one user with an empty mobile number and
            // returns the ApplyBillParam as a JSON string. Any missing or malformed numeric field
            // throws out of this method, and both callers catch that and record the row as "-1".
            JSONObject zmain = JSON.parseObject(zjsonObject.get("HEAD").toString());
            //开票方式
            String fkart = zmain.getString("FKART");
            String extend1 = zmain.getString("EXTEND1");
            //发票类型
            String zinvoiceType = zmain.getString("ZPZFFP");

            //公司代码
            String gsdm = zmain.getString("BUKRS");
            //是否价税合并
            String priceMethod = zmain.getString("PRICEMETHOD");

            String zxszk = zmain.getString("ZXSZK");
            String zkpjqr = zmain.getString("ZKPJQR");

            // 申请单List
            List<OrderMainParam> orderMainParamList = new ArrayList<OrderMainParam>();
            //申请单主要信息
            OrderMainParam orderMainParam = new OrderMainParam();
            orderMainParam.setExt2(zkpjqr);
            orderMainParam.setStatus(zmain.getString("STAUTS"));
            orderMainParam.setPurchaserInfoFill("1");
            //销方信息填写标识固定为 0
            orderMainParam.setSellerInfoFill("0");
            orderMainParam.setPurchaserEmail(zmain.getString("ZEMAIL"));
            String invoiceType = zkhInvoiceType(zinvoiceType);
            orderMainParam.setInvoiceType(invoiceType);

            // Dashes are removed from FKDAT, so a yyyy-MM-dd value becomes yyyyMMdd; FKDAT must be
            // present.
            orderMainParam.setPosDate(zmain.getString("FKDAT").replace("-", ""));
            orderMainParam.setPosNo(zmain.getString("VBELN")); //结算单号
            orderMainParam.setRemark(zmain.getString("ZCWBZ"));
            orderMainParam.setStoreCode(gsdm);
            orderMainParam.setOriginInvoiceNo(zmain.getString("ZBILLINGNO"));
            orderMainParam.setOriginInvoiceCode(zmain.getString("ZBILLINGCODE"));
            orderMainParam.setBusinessBillType("AR");

            // Ext1 is the company code, followed by EXTEND1 when that is non-empty.
            if(!Tools.isEmpty(extend1)) {
                orderMainParam.setExt1(gsdm+extend1);
            }else {
                orderMainParam.setExt1(gsdm);
            }

            //用于计算零售单的总金额（价税合计）
            BigDecimal zmainwithtax = new BigDecimal("0");

            //申请单详情List
            List<OrderDetailsParam> details = new ArrayList<OrderDetailsParam>();

            JSONArray titleArray = zjsonObject.getJSONArray("ITEM");
            for (int k = 0; k < titleArray.size(); k++) {
                OrderDetailsParam orderDetailsParam = new OrderDetailsParam();
                JSONObject jsonTitle = titleArray.getJSONObject(k);

                //订单项目号
                String POSNR = jsonTitle.getString("POSNR");
                orderDetailsParam.setOrderItemNo(POSNR);
                //商品名称
                String ARKTX = jsonTitle.getString("ARKTX");
                //不含税净值//金额
                String je = jsonTitle.getString("NETWR");
                //折扣
                String zk = jsonTitle.getString("NETWR1");
                //税额
                String taxAmount = jsonTitle.getString("MWSBP");
                //税率
                String taxRate = jsonTitle.getString("ZRATE");
                //客户物料计量单位
                String khwldw = jsonTitle.getString("ZMEINS1");
                //客户物流数量
                String khwlsl = jsonTitle.getString("ZKWMENG");
                //数量
                String quantity = jsonTitle.getString("FKIMG");
                //数量单位
                String quantityUnit = jsonTitle.getString("EXTEND6");
                //单价
                String dj = jsonTitle.getString("UNITPRICE");
                //计数
                String jgjs = jsonTitle.getString("KPEIN");
                //SKU
                String sku = jsonTitle.getString("MATNR");

                orderDetailsParam.setVehicleType(sku);

                //商品名称
                String itemName = zkhItemName(zmain, jsonTitle);
                // zkhItemName can return an empty name, for example when Z027 is blank on an ESP
                // or GW order, and ARKTX is used then.
                if(Tools.isEmpty(itemName)) {
                    itemName = ARKTX;
                }
                //截断过长的商品名称
                if (Tools.length(itemName) > 68) {
                		// Names longer than 68 as counted by Tools.length are cut to 68 by
                		// Tools.bSubstring.
                		itemName = Tools.bSubstring(itemName, 68);
                }
                orderDetailsParam.setItemName(itemName);
                //规格型号
                String itemSpec = zkhItemSpec(jsonTitle);
                orderDetailsParam.setItemSpec(itemSpec);

                //客户物料计量单位
                if (!Tools.isEmpty(khwldw)) {
                    orderDetailsParam.setQuantityUnit(khwldw);
                } else {
                    orderDetailsParam.setQuantityUnit(quantityUnit);
                }

                //优先取客户物流数量
                if ((new BigDecimal(khwlsl)).compareTo(new BigDecimal(0)) > 0) {
                    // With a positive ZKWMENG, the customer quantity is used and the price is
                    // NETWR divided by it at eight decimals, so 100 over 3 gives 33.33333333.
                    // Otherwise FKIMG is used, and the price is UNITPRICE/KPEIN only when
                    // UNITPRICE is positive; if not, it stays unset unless a price-method branch
                    // below fills it.
                    orderDetailsParam.setQuantity(new BigDecimal(khwlsl));
                    //计算客户单价
                    BigDecimal khwldj = (new BigDecimal(je)).divide(new BigDecimal(khwlsl), 8, BigDecimal.ROUND_HALF_UP);
                    orderDetailsParam.setUnitPrice(khwldj);
                }else {
                    //客户物流数量不大于0时，直接传原数量和单价
                    orderDetailsParam.setQuantity(new BigDecimal(quantity));
                    if (new BigDecimal(dj).compareTo(new BigDecimal(0)) > 0) {
                        //计算客户单价
                        BigDecimal zkhdj = new BigDecimal(dj).divide(new BigDecimal(jgjs), 8, BigDecimal.ROUND_HALF_UP);
                        orderDetailsParam.setUnitPrice(zkhdj);
                    }
                }

                // Rquantity holds the final quantity as text and is the divisor of every later
                // unit-price recalculation.
                String Rquantity;
                String zhekou;

                if ("RE".equals(fkart) || "IG".equals(fkart)) {
                    //红字发票数量和金额取负
                    je = "-" + je;
                    // For red invoices, amounts and quantity are negated by prefixing "-" to their
                    // text, so NETWR 100 with quantity 4 becomes -100 and -4. The discount is kept
                    // as received, and the header status becomes "2", replacing STAUTS.
                    taxAmount = "-" + taxAmount;
                    Rquantity = "-" + orderDetailsParam.getQuantity();
                    zhekou = zk;
                    orderDetailsParam.setQuantity(new BigDecimal(Rquantity));
                    //红字开票方式
                    orderMainParam.setStatus("2");
                }else {
                    // For normal invoices the discount is made positive by removing any minus
                    // sign, so -10 becomes 10.
                    zhekou = zk.replace("-", "");
                    Rquantity = orderDetailsParam.getQuantity() + "";

                }
                // PRICEMETHOD "0" treats NETWR as tax-exclusive and maps to price method "2"; "1"
                // treats it as tax-inclusive and maps to "3". Any other value leaves the amounts
                // unset, while the header total after the loop needs amountWithTax on every
                // detail.
                if ("0".equals(priceMethod)) {
                    orderDetailsParam.setPriceMethod("2");
                    // The discount is applied only when a discount value exists and ZXSZK is "X".
                    if (!Tools.isEmpty(zhekou) && "X".equals(zxszk)) {
                        //不含税金额
                        orderDetailsParam.setAmountWithoutTax(new BigDecimal(je));
                        //价税合计为不含税金额加税额
                        BigDecimal amountWithTax = (new BigDecimal(je)).add(new BigDecimal(taxAmount));
                        orderDetailsParam.setAmountWithTax(amountWithTax);
                        orderDetailsParam.setTaxAmount(new BigDecimal(taxAmount));

                        //折扣
                        orderDetailsParam.setOuterDiscountWithoutTax(new BigDecimal(zhekou));

                        //折扣税额 折扣金额乘以税率
                        BigDecimal outtaxAmount = (new BigDecimal(zhekou).multiply(new BigDecimal(taxRate).movePointLeft(2))).setScale(2, BigDecimal.ROUND_HALF_UP);

                        // Discount tax is the discount times ZRATE percent, rounded to two places:
                        // a discount of 10 at rate 13 gives 1.30 tax and 11.30 with tax.
                        orderDetailsParam.setOuterDiscountTax(outtaxAmount);

                        orderDetailsParam.setOuterDiscountWithTax(new BigDecimal(zhekou).add(outtaxAmount));
                    } else {
                        //不计算折扣的情况
                        orderDetailsParam.setAmountWithoutTax(new BigDecimal(je));
                        orderDetailsParam.setTaxAmount(new BigDecimal(taxAmount));
                        //价税合计为不含税金额加税额
                        BigDecimal amountWithTax = (new BigDecimal(je)).add(new BigDecimal(taxAmount));
                        orderDetailsParam.setAmountWithTax(amountWithTax);
                        orderDetailsParam.setOuterDiscountWithoutTax(new BigDecimal("0"));
                        orderDetailsParam.setOuterDiscountTax(new BigDecimal("0"));
                        orderDetailsParam.setOuterDiscountWithTax(new BigDecimal("0"));

                        //开红票需要重新根据开票数量计算单价
                        if ("RE".equals(fkart) || "IG".equals(fkart)) {
                            // Red lines without a discount get NETWR over the negated quantity, so
                            // -100 over -4 gives 25.00000000.
                            orderDetailsParam.setUnitPrice(new BigDecimal(je).divide(new BigDecimal(Rquantity), 8, BigDecimal.ROUND_HALF_UP));
                        }
                    }
                    //合并，拆分场景 重新计算单价
                    String he_flag = jsonTitle.getString("HE_FLAG");
                    // Replaces any earlier unit price with NETWR over the final quantity, except
                    // on an unmerged row with a negative discount. An empty discount
                    // short-circuits before BigDecimal parses it. Merged rows always take this
                    // average, since their NETWR and quantities are sums.
                    if(Tools.isEmpty(zhekou) || new BigDecimal(zhekou).compareTo(new BigDecimal(0)) >= 0 || "1".equals(he_flag)){
                        orderDetailsParam.setUnitPrice(new BigDecimal(je).divide(new BigDecimal(Rquantity), 8, BigDecimal.ROUND_HALF_UP));
                    }
                } else if ("1".equals(priceMethod)) {
                    orderDetailsParam.setPriceMethod("3");
                    if (!Tools.isEmpty(zhekou) && "X".equals(zxszk)) {
                        //计算折扣的情况
                        //不含税金额为价税合计减税额
                        BigDecimal amountWithoutTax = (new BigDecimal(je)).subtract(new BigDecimal(taxAmount));
                        orderDetailsParam.setAmountWithoutTax(amountWithoutTax);
                        orderDetailsParam.setAmountWithTax(new BigDecimal(je));
                        orderDetailsParam.setTaxAmount(new BigDecimal(taxAmount));
                        orderDetailsParam.setOuterDiscountWithTax(new BigDecimal(zhekou));
                        // For a tax-inclusive discount, the tax is extracted as d*r/(1+r) at two
                        // places, so 11.30 at rate 13 gives 1.30 tax and 10.00 without tax.
                        orderDetailsParam.setOuterDiscountTax(new BigDecimal(zhekou).multiply(new BigDecimal(taxRate).movePointLeft(2)).divide((new BigDecimal(taxRate).movePointLeft(2)).add(BigDecimal.ONE), 2, BigDecimal.ROUND_HALF_UP));
                        orderDetailsParam.setOuterDiscountWithoutTax(new BigDecimal(zhekou).subtract(orderDetailsParam.getOuterDiscountTax()));
                    } else {
                        //不计算折扣的情况
                        orderDetailsParam.setAmountWithTax(new BigDecimal(je));
                        orderDetailsParam.setTaxAmount(new BigDecimal(taxAmount));
                        //不含税金额为价税合计减税额
                        orderDetailsParam.setAmountWithoutTax((new BigDecimal(je)).subtract(new BigDecimal(taxAmount)));
                        orderDetailsParam.setOuterDiscountWithTax(new BigDecimal("0"));
                        orderDetailsParam.setOuterDiscountTax(new BigDecimal("0"));
                        orderDetailsParam.setOuterDiscountWithoutTax(new BigDecimal("0"));
                    }
                    // Price method "3" always derives the unit price from the tax-exclusive
                    // amount: NETWR 113 with tax 13 over quantity 4 gives 25.00000000.
                    orderDetailsParam.setUnitPrice(orderDetailsParam.getAmountWithoutTax().divide(new BigDecimal(Rquantity), 8, BigDecimal.ROUND_HALF_UP));
                }

                // ZRATE is parsed as a Float for the detail, while the discount calculations above
                // used it as a BigDecimal percent.
                orderDetailsParam.setTaxRate(new Float(taxRate));
                //SKU唯一标识
                orderDetailsParam.setVolunCode(jsonTitle.getString("MATL_CODE"));

                // MATL_CODE fills both volunCode and itemCode; MATNR went to vehicleType earlier.
                orderDetailsParam.setItemCode(jsonTitle.getString("MATL_CODE"));

               	// Tax preference flag, its content and the zero-tax marker pass through unchanged
               	// from the row.
               	String taxPre = jsonTitle.getString("ZXSZC");
               	String taxPreCon = jsonTitle.getString("ZXSNR");
               	String zeroTax = jsonTitle.getString("ZSLBZ");
               	orderDetailsParam.setTaxPre(taxPre);
               	orderDetailsParam.setTaxPreCon(taxPreCon);
                orderDetailsParam.setZeroTax(zeroTax);

                details.add(orderDetailsParam);
                zmainwithtax = zmainwithtax.add(orderDetailsParam.getAmountWithTax());
            }
            //关联申请单主表和申请单明细表
            orderMainParam.setDetails(details);
            //申请单主表金额为所有申请单明细金额之和
            orderMainParam.setAmountWithTax(zmainwithtax);

            // The application carries exactly one main record, one title and one user.
            orderMainParamList.add(orderMainParam);
            ApplyBillParam applyBillParam = new ApplyBillParam();
            //关联实体申请单信息与申请单List
            applyBillParam.setMain(orderMainParamList);
            List<InvoiceTitleParam> title = new ArrayList<>();
            InvoiceTitleParam invoiceTitleParam = new InvoiceTitleParam();
            // Buyer title fields are copied straight from HEAD, with no fallback when they are
            // missing.
            invoiceTitleParam.setName(zmain.getString("NAME1"));
            invoiceTitleParam.setTaxerId(zmain.getString("TAXNUMXL"));
            invoiceTitleParam.setBankName(zmain.getString("BANKA"));
            invoiceTitleParam.setCompanyAddr(zmain.getString("ZKPDZ1"));
            invoiceTitleParam.setCompanyPhone(zmain.getString("ZKPDZ"));
            invoiceTitleParam.setBankAccount(zmain.getString("BANKN"));
            title.add(invoiceTitleParam);
            applyBillParam.setTitle(title);

            List<InvoiceUserParam> user = new ArrayList<>();
            InvoiceUserParam invoiceUserParam = new InvoiceUserParam();
        		invoiceUserParam.setMobilePhone("");
            user.add(invoiceUserParam);
            applyBillParam.setUser(user);
            logger.info("【***************上传订单数据***************】" + JSONObject.toJSONString(applyBillParam));
            return JSONObject.toJSONString(applyBillParam);
     }

    /*物料名称整合*/
    public String zkhItemName(JSONObject zmain, JSONObject jsonTitle) {
        // Chooses the invoice line name. ESP or GW order types with a non-empty Z002 take Z027,
        // even when Z027 itself is empty. Otherwise, customer Variable.A22935 combines customer
        // material number ZMATNR1 and customer name ZMAKTX1, falling back to Z002. Other customers
        // fall back to brand Z004 plus Z002 instead, so ZMATNR1 "M1", no ZMAKTX1, Z004 "B" and
        // Z002 "P" give "M1BP". All four combinations of the two customer fields are covered, so
        // those branches always assign a name.
        String posType = zmain.getString("BSARK_E");
        //产品名称
     	  String zkhcpmc = jsonTitle.getString("Z002");
     	  //官网产品名称
        String gwcpmc = jsonTitle.getString("Z027");
        //客户代码
        String khdm = zmain.getString("KUNRG");
        //客户品名（客户产品名称）
    		String khpm = jsonTitle.getString("ZMAKTX1");
    		//客户物料号
    		String khwlh = jsonTitle.getString("ZMATNR1");
    		//品牌
    		String zkhpp = jsonTitle.getString("Z004");
        String itemName = "";
        if ((Variable.ESP.equals(posType) && !Tools.isEmpty(zkhcpmc)) || (Variable.GW.equals(posType) && !Tools.isEmpty(zkhcpmc))) {
        		itemName = gwcpmc;
        		System.out.println("【***************ESP订单、官网订单且产品名称不为空，取官网产品名称】");
        }else if(Variable.A22935.equals(khdm)) {
        		System.out.println("【***************甲公司客户】");
        		if (!Tools.isEmpty(khwlh) && !Tools.isEmpty(khpm)) {
        			itemName = khwlh + khpm;
        			System.out.println("【***************客户物料号、客户品名存在时取：税务分类+取客户物料号+客户品名】");
        		}else if (!Tools.isEmpty(khwlh) && Tools.isEmpty(khpm)) {
        			itemName = khwlh + zkhcpmc;
        			System.out.println("【***************客户物料号存在、客户品名不存在时取：税务分类+客户物料号+ACME产品名称】");
        		}else if (Tools.isEmpty(khwlh) && !Tools.isEmpty(khpm)) {
        			itemName = khpm;
        			System.out.println("【***************客户物料号不存在、客户品名存在时取：税务分类+客户品名】");
        		}else if (Tools.isEmpty(khwlh) && Tools.isEmpty(khpm)) {
        			itemName = zkhcpmc;
        			System.out.println("【***************客户物料号不存在、客户品名不存在时取：税务分类+ACME产品名称】");
        		}
        }
        else {
        		System.out.println("【***************非甲公司客户***************】");
        		if (!Tools.isEmpty(khwlh) && !Tools.isEmpty(khpm)) {
    	    			itemName = khwlh + khpm;
    	    			System.out.println("【***************客户物料号、客户品名都存在时 取：税务分类+客户物料号+客户品名】");
    	        }else if (!Tools.isEmpty(khwlh) && Tools.isEmpty(khpm)) {
    	    			itemName = khwlh + zkhpp + zkhcpmc;
    	    			System.out.println("【***************客户物料号存在、客户品名不存在时 取：税务分类+客户物料号+ACME品牌+ACME产品名称】");
    	        }else if (Tools.isEmpty(khwlh) && !Tools.isEmpty(khpm)) {
    	    			itemName = khpm;
    	    			System.out.println("【***************客户物料号不存在、客户品名存在时   取：税务分类+客户品名】");
    	        }else if (Tools.isEmpty(khwlh) && Tools.isEmpty(khpm)) {
    	    			itemName = zkhpp + zkhcpmc;
    	    			System.out.println("【***************客户物料号不存在、客户品名不存在时  取：税务分类+ACME品牌+ACME产品名称】");
    	        }
        }
        return itemName;
    }

    //规格型号整合
    public String zkhItemSpec(JSONObject jsonTitle) {
    	 //客户规格型号
 		  String khggxh = jsonTitle.getString("ZKHGGXH");
 		  //规格型号
 		  String zkhggxh = jsonTitle.getString("ZGGXH");
 		  //制造商规格型号
 		  String zzsggxg = jsonTitle.getString("Z003");

         // Picks the first non-empty of customer spec ZKHGGXH, spec ZGGXH and manufacturer spec
         // Z003, else "". The extra emptiness checks in the later conditions always hold once the
         // earlier branches fail, so the order alone decides.
         String itemSpec = "";
         if (!Tools.isEmpty(khggxh)) {
        	 	itemSpec = khggxh;
        	 	System.out.println("【***************客户规格型号存在 取：客户规格型号】");
         } else if (Tools.isEmpty(khggxh) && !Tools.isEmpty(zkhggxh)) {
        	 	itemSpec = zkhggxh;
        	 	System.out.println("【***************客户规格型号不存在 取：ACME规格型号】");
         } else if (Tools.isEmpty(khggxh) && Tools.isEmpty(zkhggxh) && !Tools.isEmpty(zzsggxg)) {
        	 	itemSpec = zzsggxg;
        	 	System.out.println("【***************客户规格型号和ACME规格型号都不存在，取制造商规格型号】");
         }else if (Tools.isEmpty(khggxh) && Tools.isEmpty(zkhggxh) && Tools.isEmpty(zzsggxg)) {
     	 	itemSpec = "";
     	 	System.out.println("【***************客户规格型号、ACME规格型号、制造商规格型号都不存在时，为空】");
     }
         return itemSpec;
    }

    /**
     * 发票类型转换
     * @param zinvoiceType
     * @return
     */
    public String zkhInvoiceType(String zinvoiceType) {
        // Maps the raw ZPZFFP value to s, c, ce or se by comparing it with the Variable constants;
        // any other value, including null, yields "". handleMessage uses the result for the
        // red-invoice check, and orderMain uses it as the header invoice type.
        String invoiceType = "";
        if (Variable.s.equals(zinvoiceType)) {
            invoiceType = "s";
        } else if (Variable.c.equals(zinvoiceType)) {
            invoiceType = "c";
        } else if (Variable.ce.equals(zinvoiceType)) {
            invoiceType = "ce";
        } else if (Variable.se.equals(zinvoiceType)) {
            invoiceType = "se";
        }
        return invoiceType;
    }
}
