/*
 * Consumes invoice-void requests from SAP on a RabbitMQ topic binding, acknowledges each one back
 * to SAP, then forwards it to the integration platform over HTTP. The HEAD fields choose the
 * route. With no invoice number and no invoice code, the request goes out as a settlement-void;
 * otherwise it goes out as an invoice-void application. A log row is saved before the HTTP call
 * and updated afterwards with the outcome. A platform rejection is reported back to SAP as a
 * settlement result with result "-1".
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.pojo.InvoiceInvalidBody;
import com.calnelor.apollo.client.pojo.ReturnBackBody;
import com.calnelor.apollo.client.pojo.SettlementResultBody;
import com.calnelor.apollo.client.pojo.SettlementZFBody;
import com.calnelor.apollo.client.pojo.Variable;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.InvoiceInvalidLoggerService;
import com.calnelor.apollo.client.service.SettlementResultLoggerService;
import com.calnelor.apollo.components.zkh.bean.InvoiceInvalidLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.util.OkHttpClientUtil;
import com.calnelor.apollo.components.zkh.util.Tools;

import java.util.Date;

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
 * @Description 作废请求
 */
@Component
public class InvoiceInvalidListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RabbitMqService rabbitMQService;
    @Autowired
    private InvoiceInvalidLoggerService invoiceInvalidLoggerService;
    @Autowired
    private SettlementResultLoggerService settlementResultLoggerService;


    /**
     * Declares a durable queue and binds it to a durable topic exchange, so the listener receives
     * messages published to the sap.invoice exchange with the discard routing key.
     */
    @RabbitListener(
            bindings = @QueueBinding(
                    value = @Queue(value = "pyt.invoice.discard", durable = "true"),
                    exchange = @Exchange(value = "sap.invoice", durable = "true", type = "topic"),
                    key = "sap.invoice.discard"
            )
    )
    public void handleMessage(Message message) {
        // Any exception not handled by the inner HTTP try blocks ends in the catch at the bottom,
        // which rethrows it as a MessageConversionException. Examples are a body without HEAD, a
        // failed send or a failed save.
        try {

            logger.info("【***************接收作废请求***************】:" + new String(message.getBody(), "utf-8"));
            logger.info("【***************接收作废请求时间***************】:" + Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
            InvoiceInvalidLoggerWithBLOBs invoiceInvalidLoggerWithBLOBs = new InvoiceInvalidLoggerWithBLOBs();
            // The body is decoded as UTF-8 and must contain a HEAD object; if HEAD is missing, get
            // returns null and toString throws, sending control to the outer catch.
            JSONObject zjsonObject = JSON.parseObject(new String(message.getBody(), "utf-8"));
            JSONObject zhead = JSON.parseObject(zjsonObject.get("HEAD").toString());
            String requestNo = zhead.getString("UUID");
            String settlementNo = zhead.getString("VBELN");
            zhead.getString("KUNAG");
            String invoiceNo = zhead.getString("ZBILLING");
            String ZPZFFP = zhead.getString("ZPZFFP");
            // invoiceType stays empty when ZPZFFP is empty or equals none of the four Variable
            // constants; otherwise it takes the short code of the constant it matches, checked in
            // the order s, c, ce, se.
            String invoiceType = "";
            if (!Tools.isEmpty(ZPZFFP)) {
                if (Variable.s.equals(ZPZFFP)) {
                    invoiceType = "s";
                } else if (Variable.c.equals(ZPZFFP)) {
                    invoiceType = "c";
                } else if (Variable.ce.equals(ZPZFFP)) {
                    invoiceType = "ce";
                } else if (Variable.se.equals(ZPZFFP)){
                    invoiceType = "se";
                }
            }
            String invoiceCode = zhead.getString("ZBILLING1");
            String status = zhead.getString("ZSTAUTS");
            String remark = zhead.getString("ZCWBZ");
            //向SAP 返回一个状态
            ReturnBackBody returnBackBody = new ReturnBackBody();
            returnBackBody.setZsend("PYT");
            returnBackBody.setZreceive("SAP");
            returnBackBody.setZrequestNo(requestNo);
            returnBackBody.setZstatus("1");
            returnBackBody.setZinterface("PYT-008");
            JSONObject jsonObjectMessage = new JSONObject();
            jsonObjectMessage.put("item", returnBackBody);
            rabbitMQService.doSend(ZKH.EXCHANGE, ZKH.ROUTING_KEY, JSON.toJSONString(jsonObjectMessage));
            // The log row starts with sendStatus "0". It moves to "1" after either branch
            // finishes, or to "-1" if the HTTP exchange throws, always through update on this same
            // object.
            invoiceInvalidLoggerWithBLOBs.setZkhMessage(new String(message.getBody(), "utf-8"));
            invoiceInvalidLoggerWithBLOBs.setRequestNo(requestNo);
            invoiceInvalidLoggerWithBLOBs.setSettlementNo(settlementNo);
            invoiceInvalidLoggerWithBLOBs.setInvoiceNo(invoiceNo);
            invoiceInvalidLoggerWithBLOBs.setInvoiceCode(invoiceCode);
            invoiceInvalidLoggerWithBLOBs.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
            invoiceInvalidLoggerWithBLOBs.setSendStatus("0");
            invoiceInvalidLoggerService.save(invoiceInvalidLoggerWithBLOBs);

            //判断发票号码发票代码是否为空，为空调用结算单作废，不为空，调用发票作废
            if (Tools.isEmpty(invoiceNo) && Tools.isEmpty(invoiceCode)) {
                /**
                 *  上传结算单作废至集成平台 接口
                 */
                SettlementZFBody settlementZFBody = new SettlementZFBody();
                settlementZFBody.setBusinessBillType("AR");
                settlementZFBody.setInvoiceType(invoiceType);
                settlementZFBody.setSettlementNo(settlementNo);
                settlementZFBody.setStatus(status);
                JSONObject jsonObject = new JSONObject();
                logger.info("【***************上传结算单作废至集成平台数据***************】" + JSON.toJSONString(settlementZFBody));
                jsonObject.put("appKey", ZKH.APP_KEY);
                jsonObject.put("requestData", JSON.toJSONString(settlementZFBody));
                // The reply must be JSON with a header object holding code and msg; a reply
                // without header makes get return null and toString throw, which the inner catch
                // treats like a failed call.
                String path = ZKH.swiftSettlementHandleURL;
                String str = "";
                try {
                    str = OkHttpClientUtil.doPost(path, jsonObject.toJSONString());
                    JSONObject jsonObject2 = JSON.parseObject(str);
                    JSONObject header = JSON.parseObject(jsonObject2.get("header").toString());
                    String code = header.getString("code");
                    String msg = header.getString("msg");
                    // Code "0" means the platform accepted the request; any other code, including
                    // a missing one, is reported to SAP with the platform's msg as the result
                    // message.
                    if ("0".equals(code)) {
                        logger.info("【***************接收结算单作废反馈成功***************】" + str);
                    } else {
                        SettlementResultBody settlementResultBody = new SettlementResultBody();
                        settlementResultBody.setSettlementNo(settlementNo);
                        settlementResultBody.setStatus(status);
                        settlementResultBody.setResult("-1");
                        settlementResultBody.setResultMsg(msg);
                        // Invoice number and code are sent as empty strings because this branch is
                        // taken only when both are empty.
                        settlementResultBody.setInvoiceNo("");
                        settlementResultBody.setInvoiceCode("");
                        settlementResultBody.setRequestNo(requestNo);
                        JSONObject jsonObjectResult = new JSONObject();
                        jsonObjectResult.put("settlementResult", settlementResultBody);
                        //调用接口失败，直接下发SAP
                        rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObjectResult));
                        // The result logger is saved with sendStatus "1" because the message has
                        // already been published above; it stores both the published JSON and the
                        // raw platform reply.
                        SettlementResultLoggerWithBLOBs settlementResultLogger = new SettlementResultLoggerWithBLOBs();
                        settlementResultLogger.setStatus(status);
                        settlementResultLogger.setSendStatus("1");
                        settlementResultLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                        settlementResultLogger.setZkhMessage(JSON.toJSONString(jsonObjectResult));
                        settlementResultLogger.setSettlementNo(settlementNo);
                        settlementResultLogger.setMessage(str);
                        settlementResultLoggerService.save(settlementResultLogger);
                        logger.info("【***************调用结算单作废反馈接口异常,直接下发SAP***************】" + JSON.toJSONString(jsonObjectResult));
                    }
                    // Reached on both accepted and rejected replies, so a rejection still ends
                    // with the invoice log at sendStatus "1" below.
                    invoiceInvalidLoggerWithBLOBs.setMessage(JSON.toJSONString(settlementZFBody));

                } catch (Exception e) {
                    // Network errors, unparsable replies and failures while publishing the
                    // rejection all land here. The log row gets "-1" and the method returns
                    // without rethrowing, so the message counts as consumed.
                    e.printStackTrace();
                    logger.info("【***************接收结算单作废反馈异常***************】" + e.getMessage());
                    invoiceInvalidLoggerWithBLOBs.setSendStatus("-1");
                    invoiceInvalidLoggerWithBLOBs.setMessage(JSON.toJSONString(settlementZFBody));
                    invoiceInvalidLoggerWithBLOBs.setId(invoiceInvalidLoggerWithBLOBs.getId());
                    invoiceInvalidLoggerService.update(invoiceInvalidLoggerWithBLOBs);
                    return;
                }
            } else {
                /**
                 * 上传发票作废申请到集成平台 接口
                 */
                JSONObject jsonObject = new JSONObject();
                InvoiceInvalidBody invoiceInvalidBody = new InvoiceInvalidBody();
                invoiceInvalidBody.setInvoiceNo(invoiceNo);
                invoiceInvalidBody.setInvoiceCode(invoiceCode);
                invoiceInvalidBody.setSettlementNo(settlementNo);
                // The void flag is fixed to "1", while user id and system origin are sent as empty
                // strings; remark comes from the ZCWBZ field of HEAD.
                invoiceInvalidBody.setInvalidateFlag("1");
                invoiceInvalidBody.setUserId("");
                invoiceInvalidBody.setRemark(remark);
                invoiceInvalidBody.setSystemOrigin("");
                logger.info("【***************上传发票申请作废至集成平台数据***************】" + JSON.toJSONString(invoiceInvalidBody));
                jsonObject.put("appKey", ZKH.APP_KEY);
                jsonObject.put("requestData", JSON.toJSONString(invoiceInvalidBody));
                String path = ZKH.sellerInvoiceInstructionURL;
                String str = "";
                try {
                    str = OkHttpClientUtil.doPost(path, jsonObject.toJSONString());
                    JSONObject jsonObject2 = JSON.parseObject(str);
                    JSONObject header = JSON.parseObject(jsonObject2.get("header").toString());
                    String code = header.getString("code");
                    String msg = header.getString("msg");
                    if ("0".equals(code)) {
                        logger.info("【***************接收集成平台发票申请作废反馈成功***************】" + str);
                    } else {
                        // Unlike the settlement branch, the rejection notice carries the invoice
                        // number and code taken from the request.
                        SettlementResultBody settlementResultBody = new SettlementResultBody();
                        settlementResultBody.setSettlementNo(settlementNo);
                        settlementResultBody.setStatus(status);
                        settlementResultBody.setResult("-1");
                        settlementResultBody.setResultMsg(msg);
                        settlementResultBody.setInvoiceNo(invoiceNo);
                        settlementResultBody.setInvoiceCode(invoiceCode);
                        settlementResultBody.setRequestNo(requestNo);
                        JSONObject jsonObjectResult = new JSONObject();
                        jsonObjectResult.put("settlementResult", settlementResultBody);
                       //调用接口失败，直接下发SAP
                        rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObjectResult));
                        SettlementResultLoggerWithBLOBs settlementResultLogger = new SettlementResultLoggerWithBLOBs();
                        settlementResultLogger.setStatus(status);
                        settlementResultLogger.setSendStatus("1");
                        settlementResultLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                        settlementResultLogger.setZkhMessage(JSON.toJSONString(jsonObjectResult));
                        settlementResultLogger.setSettlementNo(settlementNo);
                        settlementResultLogger.setMessage(str);
                        settlementResultLoggerService.save(settlementResultLogger);
                        logger.info("【***************调用发票申请作废接口异常,直接下发SAP***************】" + JSON.toJSONString(jsonObjectResult));
                    }
                    invoiceInvalidLoggerWithBLOBs.setMessage(JSON.toJSONString(invoiceInvalidBody));

                } catch (Exception e) {
                    // Same handling as the settlement branch: the row is marked "-1" and the
                    // method returns, so the outer catch is not reached.
                    e.printStackTrace();
                    logger.info("【***************接收发票申请作废反馈异常***************】" + e.getMessage());
                    invoiceInvalidLoggerWithBLOBs.setSendStatus("-1");
                    invoiceInvalidLoggerWithBLOBs.setMessage(JSON.toJSONString(invoiceInvalidBody));
                    invoiceInvalidLoggerWithBLOBs.setId(invoiceInvalidLoggerWithBLOBs.getId());
                    invoiceInvalidLoggerService.update(invoiceInvalidLoggerWithBLOBs);
                    return;
                }
            }
            // Reached only when the branch's HTTP exchange did not throw, whatever code the
            // platform returned.
            invoiceInvalidLoggerWithBLOBs.setSendStatus("1");
            invoiceInvalidLoggerWithBLOBs.setId(invoiceInvalidLoggerWithBLOBs.getId());
            invoiceInvalidLoggerService.update(invoiceInvalidLoggerWithBLOBs);
        } catch (Exception e) {
            // Spring AMQP's default error handler treats MessageConversionException as fatal and
            // rejects the message without requeueing it, so a failing message is not redelivered;
            // the original exception is not attached.
            throw new MessageConversionException("【***************消息消费失败，移出消息队列，不再试错***************】");
        }
    }
}
