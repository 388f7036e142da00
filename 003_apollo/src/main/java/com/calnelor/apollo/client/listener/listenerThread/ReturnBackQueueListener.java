/*
 * Consumes feedback receipts from two RabbitMQ topic bindings, one for SAP and one for VC, and
 * records them. Each handler decodes the body as UTF-8 JSON and reads ZINTERFACE and ZREQUESTNO
 * from the nested ITEM object. For the interface codes it recognises, it marks the matching
 * outgoing push log as receipted ("2") by request number. Once parsing succeeds it saves a receipt
 * row whatever the code was. Any exception becomes a MessageConversionException so that the
 * message is dropped rather than redelivered.
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.service.BusinessProcessLoggerService;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.client.service.ReturnBackLoggerService;
import com.calnelor.apollo.client.service.SellerInvoicePushLoggerService;
import com.calnelor.apollo.client.service.SettlementResultLoggerService;
import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.ResendLogger;
import com.calnelor.apollo.components.zkh.bean.SellerInvoicePushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.util.Tools;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 消费者
 *
 */
@Component
public class ReturnBackQueueListener {
    /** logger. */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Each service below is used only to update push logs or to store receipt rows; the listener
     * keeps no other state between messages.
     */
    @Autowired
    private SettlementResultLoggerService settlementResultLoggerService;

    @Autowired
    private SellerInvoicePushLoggerService sellerInvoicePushLoggerService;

    @Autowired
    private ReturnBackLoggerService returnBackLoggerService;

    @Autowired
    private BusinessProcessLoggerService businessProcessLoggerService;

    @Autowired
    private InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService;

    /**
     * Sap(feedback) - 中间平台(feedback)
     */
    @RabbitListener(bindings =
            @QueueBinding(
                    value = @org.springframework.amqp.rabbit.annotation.Queue(value = "sap.feedback.accept", durable = "true"),
                    exchange = @Exchange(value = "sap.feedback",durable = "true",type = ExchangeTypes.TOPIC),
                    key= "sap.feedback.pyt"
            )
    )
    @RabbitHandler
    public void sapMessage(Message message ) {
        // The body is decoded inside the try because the charset-name String constructor declares
        // a checked exception, and any parse failure must reach the catch below.
        try{
            logger.info("【***************接收回执***************】:{}",new String(message.getBody(), "utf-8")) ;
            JSONObject zjsonObject = JSON.parseObject(new String(message.getBody(), "utf-8"));
            // ITEM is fetched as a plain value and reparsed from its text, so ITEM may arrive
            // either as a nested object or as a JSON string; if ITEM is missing, toString() throws
            // and the message is rejected.
            JSONObject ITEM = JSON.parseObject(zjsonObject.get("ITEM").toString());
            //接口名称
            String zinterface= ITEM.getString("ZINTERFACE");
            //请求编号，全流程唯一标识
            String zrequestNo= ITEM.getString("ZREQUESTNO");
            // PYT-009 receipts close a settlement-result push; the settlement log is matched on
            // its request number.
            if("PYT-009".equals(zinterface)){
                logger.info("【***************接收结算单反馈回执***************】:{}",new String(message.getBody(), "utf-8")) ;
                SettlementResultLoggerWithBLOBs settlementResultLogger=new SettlementResultLoggerWithBLOBs();
                settlementResultLogger.setSendStatus("2");//设置发送状态为已回执
                settlementResultLogger.setRequestNo(zrequestNo);//通过requestNo更新记录
                settlementResultLoggerService.updateParam(settlementResultLogger);
            }else if ("PYT-010".equals(zinterface)){
                logger.info("【***************接收销项发票协同回执***************】:{}",new String(message.getBody(), "utf-8")) ;
                SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLogger=new SellerInvoicePushLoggerWithBLOBs();
                sellerInvoicePushLogger.setSendStatus("2");//设置发送状态为已回执
                // The seller push log keeps its request number in ext1, because
                // SellerInvoicePushThread stores the generated request number there when it saves
                // the log.
                sellerInvoicePushLogger.setExt1(zrequestNo);//通过requestNo更新记录
                sellerInvoicePushLoggerService.updateParam(sellerInvoicePushLogger);
            }
            //回执记录到数据库中
            ResendLogger resendLogger=new ResendLogger();
            resendLogger.setInterfaceType(zinterface);
            resendLogger.setMessage(new String(message.getBody(), "utf-8"));
            resendLogger.setReceive("PYT");
            resendLogger.setSend("SAP");
            resendLogger.setStatus("1");
            // Timestamps are 14-digit strings in yyyyMMddHHmmss form, the same format the push
            // threads use.
            resendLogger.setCreateTime(Tools.date2Str(new Date(),"yyyyMMddHHmmss"));
            resendLogger.setRequestNo(zrequestNo);
            returnBackLoggerService.save(resendLogger);
        }catch (Exception e) {
            // With Spring AMQP's default error handler, a MessageConversionException counts as
            // fatal, so the message is rejected without requeue instead of looping; the original
            // exception is not attached or logged here.
            throw new org.springframework.amqp.support.converter.MessageConversionException("【***************消息消费失败，移出消息队列，不再试错***************】");//不再重新消费该消息
        }
    }

    /**
     * VC(feedback) - 中间平台(feedback)
     */
    @RabbitListener(bindings =
            @QueueBinding(
                    value = @org.springframework.amqp.rabbit.annotation.Queue(value = "vc.feedback.accept", durable = "true"),
                    exchange = @Exchange(value = "vc.feedback",durable = "true",type = ExchangeTypes.TOPIC),
                    key= "vc.feedback.pyt"
            )
    )
    public void vcMessage(Message message) {
        // Same flow as sapMessage, but for the VC binding; only PYT-011 updates a push log here.
        try{
            logger.info("【***************接收回执***************】:{}",new String(message.getBody(), "utf-8")) ;

            JSONObject zjsonObject = JSON.parseObject(new String(message.getBody(), "utf-8"));
            JSONObject ITEM = JSON.parseObject(zjsonObject.get("ITEM").toString());
            //接口名称
            String zinterface= ITEM.getString("ZINTERFACE");
            //请求编号，全流程唯一标识
            String zrequestNo= ITEM.getString("ZREQUESTNO");
            // PYT-011 receipts close an inbound invoice push, matched on requestNo rather than
            // ext1.
            if ("PYT-011".equals(zinterface)){
                logger.info("【***************接收进项发票协同回执***************】:{}",new String(message.getBody(), "utf-8")) ;

                InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLoggerWithBLOBs=new InvoicePurchaserPushLoggerWithBLOBs();
                invoicePurchaserPushLoggerWithBLOBs.setSendStatus("2");//设置发送状态为已回执
                invoicePurchaserPushLoggerWithBLOBs.setRequestNo(zrequestNo);//通过requestNo更新记录
                invoicePurchaserPushLoggerService.updateParam(invoicePurchaserPushLoggerWithBLOBs);
            }
            //回执记录到数据库中
            ResendLogger resendLogger=new ResendLogger();
            resendLogger.setInterfaceType(zinterface);
            resendLogger.setMessage(new String(message.getBody(), "utf-8"));
            resendLogger.setReceive("PYT");
            // The sender is recorded as VC so that receipts from both bindings can share one
            // table.
            resendLogger.setSend("VC");
            resendLogger.setStatus("1");
            resendLogger.setCreateTime(Tools.date2Str(new Date(),"yyyyMMddHHmmss"));
            resendLogger.setRequestNo(zrequestNo);
            returnBackLoggerService.save(resendLogger);
        }catch (Exception e) {
            // Rejected without requeue for the same reason as in sapMessage.
            throw new org.springframework.amqp.support.converter.MessageConversionException("【***************消息消费失败，移出消息队列，不再试错***************】");//不再重新消费该消息
        }
    }

}
