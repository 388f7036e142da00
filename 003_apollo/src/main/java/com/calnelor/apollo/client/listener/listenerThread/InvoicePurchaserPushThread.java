/*
 * Processes one pushed incoming-invoice message on a worker thread. It filters by the group flag
 * in the message header and logs the message. It then fills sku and mm on each detail line from a
 * lookup by name, spec and seller tax number, and publishes the enriched JSON to RabbitMQ.
 * Messages with neither scanned image URL are logged but not forwarded. The log row is saved with
 * sendStatus "0" and updated to "1" after publishing or "-1" on any exception.
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;
import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.util.SpringUtil;
import com.calnelor.apollo.components.zkh.util.Tools;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 进项发票协同下发
 */
public class InvoicePurchaserPushThread implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Set once by the constructor and read only in run, so each instance handles exactly one
     * message.
     */
    private SealedMessage sealedMessage = null;

    public InvoicePurchaserPushThread(SealedMessage sealedMessage) {
        this.sealedMessage = sealedMessage;
    }

    /**
     * These field initializers run during construction, before the constructor body, so the Spring
     * context must already hold beans with these names when a thread object is created.
     */
    private InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService = (InvoicePurchaserPushLoggerService) SpringUtil.getBean("invoicePurchaserPushLoggerService");
    private RabbitMqService rabbitMQService = (RabbitMqService) SpringUtil.getBean("rabbitMQService");

    @Override
    public void run() {
        // A missing groupFlag reads as null, which fails the equals check below and only produces
        // a debug log.
        String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
        //只接收特定内容
        if (ZKH.GROUPFLAG.equals(groupFlag)) {
            InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger = new InvoicePurchaserPushLoggerWithBLOBs();
            Object object = sealedMessage.getPayload().getObj();
            try {
                //接收进项发票协同下发报文
                String json = (String) object;
                logger.info("【***************进项发票协同下发***************】" + json);
                JSONObject jsonObject = JSON.parseObject(json);
                // The settlement list is dropped from the outgoing JSON before anything is
                // forwarded.
                jsonObject.remove("attlementList");//删除结算单
                JSONObject purchaserInvoiceMain = JSON.parseObject(jsonObject.get("purchaserInvoiceMain").toString());
                String sh = purchaserInvoiceMain.getString("sellerTaxNo");
                // A UUID without its four hyphens gives a 32-character hex request number, stored
                // in the log row and added to the forwarded main record.
                String requestNo = UUID.randomUUID().toString().replace("-", "");
                invoicePurchaserPushLogger.setMessage(json);
                invoicePurchaserPushLogger.setInvoiceNo(purchaserInvoiceMain.getString("invoiceNo"));
                invoicePurchaserPushLogger.setInvoiceCode(purchaserInvoiceMain.getString("invoiceCode"));
                invoicePurchaserPushLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                invoicePurchaserPushLogger.setSendStatus("0");
                invoicePurchaserPushLogger.setRequestNo(requestNo);
                invoicePurchaserPushLoggerService.save(invoicePurchaserPushLogger);
                //添加每一笔的uuid
                purchaserInvoiceMain.put("requestNo", requestNo);
                String settlementNo = purchaserInvoiceMain.getString("settlementNo");
                String scanInvoiceImageUrl = purchaserInvoiceMain.getString("scanInvoiceImageUrl");
                String scanDeductionImageUrl = purchaserInvoiceMain.getString("scanDeductionImageUrl");
                // Replacing the whole string with an empty string blanks settlementNo in the
                // forwarded main record, e.g. "S001" becomes "". A missing settlementNo makes
                // replace throw, and the message ends with sendStatus "-1".
                purchaserInvoiceMain.put("settlementNo", settlementNo.replace(settlementNo, ""));
                //读取进项发票协同详情
                JSONArray purchaserInvoiceDetails = jsonObject.getJSONArray("purchaserInvoiceDetails");
                // If both image URLs are empty, the method returns through the else branch below,
                // leaving the log row at sendStatus "0" and publishing nothing.
                if (!Tools.isEmpty(scanInvoiceImageUrl) || !Tools.isEmpty(scanDeductionImageUrl)) {
                    //查询sku
                    if (purchaserInvoiceDetails.size() != 0) {
                        for (int i = 0; i < purchaserInvoiceDetails.size(); i++) {
                            String cargoName = purchaserInvoiceDetails.getJSONObject(i).getString("cargoName");
                            String wlmc = "";
                            if (!Tools.isEmpty(cargoName)) {
                                wlmc = cargoName;
                            }
                            String ggxh = purchaserInvoiceDetails.getJSONObject(i).getString("itemSpec");
                            // The lookup map always includes ggxh, even when null, but includes
                            // wlmc and sh only when they are non-empty.
                            Map map = new HashMap();
                            if (!Tools.isEmpty(wlmc)) {
                                map.put("wlmc", wlmc);
                            }
                            map.put("ggxh", ggxh);
                            if (!Tools.isEmpty(sh)) {
                                map.put("sh", sh);
                            }
                            //根据商品名称，供应商税号，规格型号查询对照
                            List<EntryNameMatch> list = invoicePurchaserPushLoggerService.selectByParam(map);
                            if (list != null && list.size() > 0) {
                                // When several mappings match, each pass overwrites the previous
                                // one, so the line keeps the sku and mm of the last entry in the
                                // list.
                                for (int j = 0; j < list.size(); j++) {
                                    purchaserInvoiceDetails.getJSONObject(i).put("sku", list.get(j).getSku());
                                    purchaserInvoiceDetails.getJSONObject(i).put("mm", list.get(j).getMm());
                                }
                            } else {
                                //未查询到值则置空
                                purchaserInvoiceDetails.getJSONObject(i).put("sku", "");
                                purchaserInvoiceDetails.getJSONObject(i).put("mm", "");
                            }
                        }
                    }

                    // The modified details array and main record are put back, so the published
                    // JSON carries the enrichment and the added requestNo.
                    jsonObject.put("purchaserInvoiceDetails", purchaserInvoiceDetails);
                    jsonObject.put("purchaserInvoiceMain", purchaserInvoiceMain);
                    rabbitMQService.doSend(ZKH.INVOICE_PURCHASER_PUSH_EXCHANGE, ZKH.INVOICE_PURCHASER_PUSH_ROUTING_KEY, jsonObject.toJSONString());
                    logger.info("【***************进项发票协同下发VC***************】" + jsonObject.toJSONString());
                    invoicePurchaserPushLogger.setZkhMessage(jsonObject.toJSONString());
                    invoicePurchaserPushLogger.setSendStatus("1");
                    invoicePurchaserPushLogger.setId(invoicePurchaserPushLogger.getId());
                    invoicePurchaserPushLoggerService.update(invoicePurchaserPushLogger);
                } else {
                    return;
                }
            } catch (Exception e) {
                // Any failure from parsing, lookup, publishing or saving lands here. The stack
                // trace is logged and the row is updated to "-1" without rethrowing.
                logger.error(ErrorUtil.getStackMsg(e));
                invoicePurchaserPushLogger.setSendStatus("-1");
                invoicePurchaserPushLogger.setId(invoicePurchaserPushLogger.getId());
                invoicePurchaserPushLoggerService.update(invoicePurchaserPushLogger);
                return;
            }

        } else {
            logger.debug("###进项发票协同下发 分组标记不正确###groupFlag:{}", groupFlag);
        }
    }
}
