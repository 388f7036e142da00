/*
 * Runnable that forwards a seller-invoice message to SAP and tracks the send in a push log. It
 * acts only when the groupFlag header equals ZKH.GROUPFLAG. It generates a request number and
 * writes it into sellerInvoiceMain. Invoices with no settlement number, or with status "7", are
 * only logged. For the rest, it saves the log with sendStatus "0", attaches the pre-merge item
 * relation as "item", sends the message, and updates the log to "1" with the sent JSON. Any
 * exception turns the log to "-1". The request number is stored in ext1, which
 * ReturnBackQueueListener matches on PYT-010 receipts to set "2".
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.SellerInvoicePushLoggerService;
import com.calnelor.apollo.client.service.SettlementResultLoggerService;
import com.calnelor.apollo.client.service.SettlementUploadLoggerService;
import com.calnelor.apollo.components.zkh.bean.SellerInvoicePushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementUploadLoggerWithBLOBs;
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

/**销项发票协同下发
 *
 */
public class SellerInvoicePushThread implements Runnable{
    /** logger. */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Each instance handles exactly one message, passed in through the constructor.
     */
    private SealedMessage sealedMessage = null;
    private SettlementResultLoggerService settlementResultLoggerService=(SettlementResultLoggerService) SpringUtil.getBean("settlementResultLoggerService");

    public SellerInvoicePushThread(SealedMessage sealedMessage){
        this.sealedMessage = sealedMessage;
    }
    /**
     * Field initialisers run at construction, so these bean lookups happen once per message
     * instance.
     */
    private SellerInvoicePushLoggerService sellerInvoicePushLoggerService = (SellerInvoicePushLoggerService)SpringUtil.getBean("sellerInvoicePushLoggerService");
    private RabbitMqService rabbitMQService = (RabbitMqService) SpringUtil.getBean("rabbitMQService");
    private SettlementUploadLoggerService settlementUploadLoggerService=(SettlementUploadLoggerService) SpringUtil.getBean("settlementUploadLoggerService");
    @Override
    public void run() {
        // The cast is outside the try; a non-String header escapes run() without any log update.
        String groupFlag = (String)sealedMessage.getHeader().getOthers().get("groupFlag");//分组标记
        if(ZKH.GROUPFLAG.equals(groupFlag)){
            SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLogger=new SellerInvoicePushLoggerWithBLOBs();
            Object object= sealedMessage.getPayload().getObj();
            try {
                String json=(String)object;
                logger.info("【***************销项发票协同下发***************】"+json);
                JSONObject jsonObject= JSON.parseObject(json);
                // sellerInvoiceMain is reparsed from its text so it can be changed and put back;
                // if it is missing, toString() throws and the "-1" path runs.
                JSONObject sellerInvoiceMain = JSON.parseObject(jsonObject.get("sellerInvoiceMain").toString());
                // The dashes are stripped from a random UUID to form a 32-character request
                // number, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
                // 123e4567e89b12d3a456426614174000.
                String requestNo = UUID.randomUUID().toString().replace("-", "");
                sellerInvoiceMain.put("requestNo",requestNo);
                // Putting the object back makes the outgoing JSON carry the request number that
                // SAP echoes as ZREQUESTNO.
                jsonObject.put("sellerInvoiceMain",sellerInvoiceMain);
                String settlementNo = sellerInvoiceMain.getString("settlementNo");
                String status = sellerInvoiceMain.getString("status");
                String invoiceNo = sellerInvoiceMain.getString("invoiceNo");
                // With no settlement number the invoice is only logged: no push log is saved and
                // nothing is sent.
                if(Tools.isEmpty(settlementNo)){
                    logger.info("【***************抽取的发票***************】"+invoiceNo);
                }else if ("7".equals(status)){
                    logger.info("【***************状态为重复发票***************】"+status);
                }else {
                    //先记录操作日志，后续方便重发
                    sellerInvoicePushLogger.setSettlementNo(settlementNo);
                    sellerInvoicePushLogger.setMessage(json);
                    sellerInvoicePushLogger.setStatus(status);
                    sellerInvoicePushLogger.setInvoiceNo(sellerInvoiceMain.getString("invoiceNo"));
                    sellerInvoicePushLogger.setInvoiceCode(sellerInvoiceMain.getString("invoiceCode"));
                    sellerInvoicePushLogger.setCreateTime(Tools.date2Str(new Date(),"yyyyMMddHHmmss"));
                    // ext1 holds the request number so that the PYT-010 receipt can find this row.
                    sellerInvoicePushLogger.setExt1(requestNo);
                    sellerInvoicePushLogger.setSendStatus("0");//0表示未发送
                    sellerInvoicePushLoggerService.save(sellerInvoicePushLogger);


                    //获取到结算单合并前的关系
                    JSONArray sellerInvoiceDetails = jsonObject.getJSONArray("sellerInvoiceDetails");
                    if(sellerInvoiceDetails.size()!=0){
                        for (int i=0;i<sellerInvoiceDetails.size();i++){
                            // A detail without settlementItemId throws on indexOf below.
                            String settlementItemId = sellerInvoiceDetails.getJSONObject(i).getString("settlementItemId");

                            if(settlementItemId.indexOf("#")!=-1){
                                // Only the part before the first '#' is used as the ext4 key, e.g.
                                // "S100#2" gives "S100".
                                String sjm = settlementItemId.substring(0, settlementItemId.indexOf("#"));
                                Map p1=new HashMap<>();
                                p1.put("ext4",sjm);
                                List<SettlementUploadLoggerWithBLOBs> list= settlementUploadLoggerService.selectByExt4(p1);
                                if(list!=null&&list.size()>0){
                                    String hebingqian = list.get(0).getExt1();
                                    // The first matching upload row's ext1 is parsed as a JSON
                                    // array into "item"; every detail overwrites "item", so the
                                    // last detail that finds a match decides the final value.
                                    jsonObject.put("item",JSON.parseArray(hebingqian));
                                };

                            }else {
                                // Details without '#' look up the whole settlement number, first
                                // in settlement-result logs and then in upload logs.
                                Map para=new HashMap();
                                para.put("settlementNo",settlementNo);
                                List<SettlementResultLoggerWithBLOBs> list2=settlementResultLoggerService.selectByParam(para);
                                if(list2!=null&&list2.size()>0){
                                    String hebingqian = list2.get(0).getExt1();
                                    jsonObject.put("item",JSON.parseArray(hebingqian));;
                                }else {

                                    logger.info("导出没有结算单反馈，直接查询结算单上传表，返回SAP合并前的关系"+settlementNo);
                                    // The upload-log fallback reuses the same settlementNo map; if
                                    // neither table matches, "item" is left as it was.
                                    List<SettlementUploadLoggerWithBLOBs> list3= settlementUploadLoggerService.selectByParam(para);
                                    if(list3!=null&&list3.size()>0){
                                        String hebingqian = list3.get(0).getExt1();
                                        jsonObject.put("item",JSON.parseArray(hebingqian));;
                                    }
                                }
                            }

                        }
                    };

                    //销项发票协同下发
                    rabbitMQService.doSend(ZKH.SELLER_EXCHANGE, ZKH.SELLER_ROUTING_KEY, jsonObject.toJSONString());
                    logger.info("【***************销项发票协同下发SAP***************】"+jsonObject.toJSONString());

                    //更新重发状态
                    sellerInvoicePushLogger.setSendStatus("1");//1表示已发送

                    //记录发送的报文，方便回查
                    sellerInvoicePushLogger.setZkhMessage(jsonObject.toJSONString());
                    sellerInvoicePushLogger.setId(sellerInvoicePushLogger.getId());
                    sellerInvoicePushLoggerService.update(sellerInvoicePushLogger);
                }
            }catch (Exception e){
                // Failures before the initial save still reach this update, using the same unsaved
                // log object.
                logger.error(ErrorUtil.getStackMsg(e));
                //更新重发状态
                sellerInvoicePushLogger.setId(sellerInvoicePushLogger.getId());
                sellerInvoicePushLogger.setSendStatus("-1");
                sellerInvoicePushLoggerService.update(sellerInvoicePushLogger);
            }
        }else{
            logger.debug("###销项发票协同下发 分组标记不正确###groupFlag:{}", groupFlag);
        }
    }
}
