/*
 * Runnable that turns an invoice-invalidation result message into a settlement-result message for
 * SAP, then logs each stage. It acts only when the message's groupFlag header equals
 * ZKH.GROUPFLAG. It looks up the invalidation request number by invoice number and code, wraps the
 * result under "settlementResult", and saves an instruction log with flag "0". It then sends to
 * the settlement-result exchange, saves a settlement-result log with sendStatus "1", and moves the
 * instruction log to "1". On any exception inside that sequence the same log object is updated
 * with flag "-1".
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.pojo.SettlementResultBody;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.InvoiceInvalidLoggerService;
import com.calnelor.apollo.client.service.SellerInvoiceInstructionResultLoggerService;
import com.calnelor.apollo.client.service.SettlementResultLoggerService;
import com.calnelor.apollo.components.zkh.bean.SellerInvoiceInstructionResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.util.SpringUtil;
import com.calnelor.apollo.components.zkh.util.Tools;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**作废协同下发
 */
public class SellerInvoiceInstructionResultThread implements Runnable{

    /**
     * The services below are looked up by bean name when each instance is created, since the class
     * itself carries no Spring annotation.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * One message per instance; run() reads it but never replaces it.
     */
    private SealedMessage sealedMessage = null;

    private RabbitMqService rabbitMQService = (RabbitMqService) SpringUtil.getBean("rabbitMQService");

    private SellerInvoiceInstructionResultLoggerService sellerInvoiceInstructionResultLoggerService = (SellerInvoiceInstructionResultLoggerService) SpringUtil.getBean("sellerInvoiceInstructionResultLoggerService");
    private InvoiceInvalidLoggerService invoiceInvalidLoggerService=(InvoiceInvalidLoggerService)SpringUtil.getBean("invoiceInvalidLoggerService");
    private SettlementResultLoggerService settlementResultLoggerService=(SettlementResultLoggerService)SpringUtil.getBean("settlementResultLoggerService");

    public SellerInvoiceInstructionResultThread(SealedMessage sealedMessage){
        this.sealedMessage = sealedMessage;
    }

    @Override
    public void run() {

        // The header value is cast to String outside the try, so a non-String groupFlag throws out
        // of run() without touching any log.
        String groupFlag = (String)sealedMessage.getHeader().getOthers().get("groupFlag");//分组标记
        //验证分组标记
        if (ZKH.GROUPFLAG.equals(groupFlag)) {

            Object object = sealedMessage.getPayload().getObj();
            SellerInvoiceInstructionResultLoggerWithBLOBs sellerInvoiceInstructionResultLoggerWithBLOBs = new SellerInvoiceInstructionResultLoggerWithBLOBs();
            try {
                // The payload must be a JSON string; any other type throws ClassCastException,
                // which leads to the "-1" update.
                String json = (String) object;
                logger.info("【***************申请作废协同下发***************】" + json);

                JSONObject jsonObject = JSON.parseObject(json);

                String settlementNo = jsonObject.getString("settlementNo");

                String invoiceNo  = jsonObject.getString("invoiceNo");
                String invoiceCode = jsonObject.getString("invoiceCode");
                Map para=new HashMap();
                para.put("invoiceNo",invoiceNo);
                para.put("invoiceCode",invoiceCode);
                // Rows come back as column-keyed maps, which is why the request number is read
                // under request_no.
                List<Map> list=invoiceInvalidLoggerService.selectByParam2(para);
                // If no invalidation log matches, the request number sent to SAP stays an empty
                // string.
                String requestNo="";
                if(list!=null&&list.size()>0){
                    // Each matching row overwrites requestNo, so when several rows match, the last
                    // one returned is used; a null request_no throws and leads to the "-1" path.
                    for(Map map:list){
                        requestNo=map.get("request_no").toString();
                    }
                }
                // 组装结算单反馈报文
                SettlementResultBody settlementResultBody = new SettlementResultBody();
                settlementResultBody.setSettlementNo(settlementNo);
                // The outgoing status is fixed at "0" regardless of the incoming result, which is
                // passed through separately.
                settlementResultBody.setStatus("0");
                settlementResultBody.setResult(jsonObject.getString("result"));
                settlementResultBody.setResultMsg(jsonObject.getString("resultMsg"));
                settlementResultBody.setInvoiceNo(jsonObject.getString("invoiceNo"));
                settlementResultBody.setInvoiceCode(jsonObject.getString("invoiceCode"));
                settlementResultBody.setRequestNo(requestNo);

                // SAP receives the body wrapped under a single "settlementResult" key; the same
                // string is logged, sent and stored.
                JSONObject jsonObjectResult =new JSONObject();
                jsonObjectResult.put("settlementResult",settlementResultBody);

                // 记录请求申请作废协同下发日志
                sellerInvoiceInstructionResultLoggerWithBLOBs.setSettlementNo(settlementNo);
                sellerInvoiceInstructionResultLoggerWithBLOBs.setMessage(json);
                sellerInvoiceInstructionResultLoggerWithBLOBs.setZkhMessage(JSON.toJSONString(jsonObjectResult));
                sellerInvoiceInstructionResultLoggerWithBLOBs.setInvoiceNo(invoiceNo);
                sellerInvoiceInstructionResultLoggerWithBLOBs.setInvoiceCode(invoiceCode);
                sellerInvoiceInstructionResultLoggerWithBLOBs.setCreateTime(Tools.date2Str(new Date(),"yyyyMMddHHmmss"));
                // Flag "0" marks the row as saved but not yet sent, so a crash before the send
                // leaves it visibly unprocessed.
                sellerInvoiceInstructionResultLoggerWithBLOBs.setInvalidateFlag("0");
                sellerInvoiceInstructionResultLoggerService.save(sellerInvoiceInstructionResultLoggerWithBLOBs);

                logger.info("【***************申请作废下发SAP***************】" + JSON.toJSONString(jsonObjectResult));
                //申请作废下发SAP
                rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObjectResult));

                //记录结算单反馈下发日志
                SettlementResultLoggerWithBLOBs settlementResultLogger=new SettlementResultLoggerWithBLOBs();
                settlementResultLogger.setStatus("0");
                // sendStatus "1" means sent; ReturnBackQueueListener later sets it to "2" when SAP
                // acknowledges a PYT-009 with the same request number.
                settlementResultLogger.setSendStatus("1");
                settlementResultLogger.setCreateTime(Tools.date2Str(new Date(),"yyyyMMddHHmmss"));
                settlementResultLogger.setZkhMessage(JSON.toJSONString(jsonObjectResult));
                settlementResultLogger.setMessage(json);
                settlementResultLogger.setSettlementNo(settlementNo);
                settlementResultLoggerService.save(settlementResultLogger);

                //更新作废下发日志状态
                sellerInvoiceInstructionResultLoggerWithBLOBs.setInvalidateFlag("1");//已处理
                sellerInvoiceInstructionResultLoggerWithBLOBs.setId(sellerInvoiceInstructionResultLoggerWithBLOBs.getId());
                sellerInvoiceInstructionResultLoggerService.update(sellerInvoiceInstructionResultLoggerWithBLOBs);

            }catch (Exception e){
                // The same log object is reused here, so the "-1" update targets whatever identity
                // it holds when the failure occurs.
                logger.error(ErrorUtil.getStackMsg(e));
                //更新作废下发日志状态
                sellerInvoiceInstructionResultLoggerWithBLOBs.setId(sellerInvoiceInstructionResultLoggerWithBLOBs.getId());
                sellerInvoiceInstructionResultLoggerWithBLOBs.setInvalidateFlag("-1");//下发异常
                sellerInvoiceInstructionResultLoggerService.update(sellerInvoiceInstructionResultLoggerWithBLOBs);
            }
        }else{
            // Messages for other groups are only logged at debug level; nothing is saved or sent.
            logger.debug("###申请红冲或作废协同下发 分组标记不正确###groupFlag:{}", groupFlag);
        }
    }
}
