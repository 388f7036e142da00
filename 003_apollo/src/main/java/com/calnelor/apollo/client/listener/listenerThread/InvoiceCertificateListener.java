/*
 * Consumes messages from the pyt.invoiceCertificate.cancel queue and runs the same steps as
 * BusinessProcessListener, tagging its acknowledgements "PYT-006". Every parsed message is
 * acknowledged first. Only invoice type "S" is logged, sent to the status-update endpoint over
 * HTTP and answered with a BusinessProcessResultBody. The log row moves from send status "0" to
 * "1" or "-1" around the HTTP call. Failures outside the HTTP block become a
 * MessageConversionException.
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.pojo.BusinessProcessBody;
import com.calnelor.apollo.client.pojo.BusinessProcessResultBody;
import com.calnelor.apollo.client.pojo.ReturnBackBody;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.BusinessProcessLoggerService;
import com.calnelor.apollo.components.zkh.bean.BusinessProcessLoggerWithBLOBs;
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
 * @desc 取消开票
 */
@Component
public class InvoiceCertificateListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * The same publisher sends the acknowledgement to ZKH.EXCHANGE and the result to
     * ZKH.BUSINESS_PROCESS_EXCHANGE.
     */
    @Autowired
    private RabbitMqService rabbitMQService;

    /**
     * Saves the log row once and updates it once for each "S" message.
     */
    @Autowired
    private BusinessProcessLoggerService businessProcessLoggerService;

    /**
     * @param message 接收到的消息
     * @Desc 消息监听
     */
    @RabbitListener(bindings = {
            @QueueBinding(value = @Queue(value = "pyt.invoiceCertificate.cancel", durable = "true"),
                    exchange = @Exchange(value = "sap.invoiceCertificate", durable = "true", type = "topic"),
                    key = "sap.invoiceCertificate.cancel")
    })
    public void handleMessage(Message message) {
        // Catches the checked decoding exception and any parse failure. These are turned into a
        // fatal rejection at the bottom.
        try {
            logger.info("【***************接收取消请求***************】:" + new String(message.getBody(), "utf-8"));
            logger.info("【***************接收取消请求时间***************】:" + Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
            String usingTheology = new String(message.getBody(), "utf-8");
            JSONObject zjsonObject = JSON.parseObject(usingTheology);
            // Re-parsing the text form of ITEM accepts it either as an object or as a JSON string.
            // If ITEM is absent, the failure happens here, before the acknowledgement.
            JSONObject ITEM = JSON.parseObject(zjsonObject.get("ITEM").toString());
            BusinessProcessLoggerWithBLOBs businessProcessLoggerWithBLOBs = new BusinessProcessLoggerWithBLOBs();
            //准备SAP返回信息...
            String invoiceNo = ITEM.getString("XBLNR");
            // Absent keys read as null and are passed on as null.
            String invoiceCode = ITEM.getString("ZFPBH");
            String tpStatus = ITEM.getString("TPSTATUS");
            String requestNo = ITEM.getString("ZLSBH");
            String invoiceType = ITEM.getString("INVOICE_TYPE");

            /***************************************************回告封装BEGIN***************************************************************************/
            ReturnBackBody returnBackBody = new ReturnBackBody();
            // The acknowledgement does not depend on the invoice type or on the later HTTP
            // outcome; it is sent as soon as the message parses.
            returnBackBody.setZsend("PYT");
            returnBackBody.setZreceive("SAP");
            returnBackBody.setZrequestNo(requestNo);
            returnBackBody.setZstatus("1");
            // The tag "PYT-006" is the only field in the acknowledgement that differs from
            // BusinessProcessListener's.
            returnBackBody.setZinterface("PYT-006");
            JSONObject jsonObjectMessage = new JSONObject();
            // The acknowledgement is published as {"item":{...}}.
            jsonObjectMessage.put("item", returnBackBody);
            rabbitMQService.doSend(ZKH.EXCHANGE, ZKH.ROUTING_KEY, JSON.toJSONString(jsonObjectMessage));//发起回告
            /***************************************************回告封装END***************************************************************************/

            //校验发票类型
            if ("S".equals(invoiceType)) {//销项发票
                //封装业务处理对象
                BusinessProcessBody businessProcessBody = new BusinessProcessBody();
                // Only code, number and status go to the platform; requestNo is kept for the log
                // and the result message.
                businessProcessBody.setInvoiceCode(invoiceCode);
                businessProcessBody.setInvoiceNo(invoiceNo);
                businessProcessBody.setTpStatus(tpStatus);
                //填充日志记录
                businessProcessLoggerWithBLOBs.setInvoiceCode(invoiceCode);
                businessProcessLoggerWithBLOBs.setInvoiceNo(invoiceNo);
                businessProcessLoggerWithBLOBs.setRequestNo(requestNo);
                // The stored raw message is the re-serialised top-level object.
                businessProcessLoggerWithBLOBs.setZkhMessage(JSON.toJSONString(zjsonObject));//接收到的原始报文
                businessProcessLoggerWithBLOBs.setMessage(JSON.toJSONString(businessProcessBody));//和集成平台交互的Body
                businessProcessLoggerWithBLOBs.setCode(tpStatus);
                businessProcessLoggerWithBLOBs.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                // The row is written as "0" before the network call, so a crash or hang during the
                // call leaves it at "0".
                businessProcessLoggerWithBLOBs.setSendStatus("0");
                businessProcessLoggerService.save(businessProcessLoggerWithBLOBs);
                /**************************************发起调用修改第三方状态接口BEGIN**************************************/
                JSONObject jsonObject = new JSONObject();
                logger.info("【***************上传业务处理完毕至集成平台数据***************】" + JSON.toJSONString(businessProcessBody));
                jsonObject.put("appKey", ZKH.APP_KEY);
                // requestData is a JSON string embedded in the outer object, so the platform
                // receives doubly encoded JSON.
                jsonObject.put("requestData", JSON.toJSONString(businessProcessBody));
                String path = ZKH.modifyTpStatusURL;
                String str;
                try {
                    // A post failure, an unparsable reply or a missing header throws to the inner
                    // catch, which skips the result message.
                    str = OkHttpClientUtil.doPost(path, jsonObject.toJSONString());
                    JSONObject jsonObject2 = JSON.parseObject(str);
                    JSONObject header = JSON.parseObject(jsonObject2.get("header").toString());
                    String code = header.getString("code");
                    String msg = header.getString("msg");
                    // A reply header code of "0" selects this branch. Any other code, including
                    // null, goes to the else branch, which publishes the same body.
                    if ("0".equals(code)) {
                        BusinessProcessResultBody businessProcessResultBody = new BusinessProcessResultBody();
                        businessProcessResultBody.setInvoiceNo(invoiceNo);
                        businessProcessResultBody.setInvoiceCode(invoiceCode);
                        businessProcessResultBody.setRequestNo(requestNo);
                        // code is the incoming TPSTATUS, so a platform rejection shows only in
                        // msg.
                        businessProcessResultBody.setCode(tpStatus);
                        businessProcessResultBody.setMsg(msg);
                        /**************************************发起RabbitMQ至PYT服务器BEGIN**************************************/
                        rabbitMQService.doSend(ZKH.BUSINESS_PROCESS_EXCHANGE, ZKH.BUSINESS_PROCESS_ROUTING_KEY, JSON.toJSONString(businessProcessResultBody));//业务处理完毕，推送消息至PYT服务器
                        logger.info("【***************接收业务处理完毕成功***************】" + str);
                        logger.info("【***************接收业务处理完毕下发VC***************】" + JSON.toJSONString(businessProcessResultBody));
                        /**************************************发起RabbitMQ至PYT服务器END**************************************/
                    } else {//第三方状态更新失败，仍下发VC
                        BusinessProcessResultBody businessProcessResultBody = new BusinessProcessResultBody();
                        businessProcessResultBody.setInvoiceNo(invoiceNo);
                        businessProcessResultBody.setInvoiceCode(invoiceCode);
                        businessProcessResultBody.setRequestNo(requestNo);
                        businessProcessResultBody.setCode(tpStatus);
                        businessProcessResultBody.setMsg(msg);
                        rabbitMQService.doSend(ZKH.BUSINESS_PROCESS_EXCHANGE, ZKH.BUSINESS_PROCESS_ROUTING_KEY, JSON.toJSONString(businessProcessResultBody));//推送VC
                        logger.info("【***************调用业务处理完毕接口异常,直接下发VC***************】" + JSON.toJSONString(businessProcessResultBody));
                    }
                    businessProcessLoggerWithBLOBs.setId(businessProcessLoggerWithBLOBs.getId());
                    // "1" is set after a result message was published, whichever branch ran.
                    businessProcessLoggerWithBLOBs.setSendStatus("1");
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.info("【***************接收业务处理完毕异常***************】" + e.getMessage());
                    businessProcessLoggerWithBLOBs.setId(businessProcessLoggerWithBLOBs.getId());
                    // "-1" marks an attempt that published no result message.
                    businessProcessLoggerWithBLOBs.setSendStatus("-1");
                }
                // Runs for both "1" and "-1". An exception here goes to the outer catch after the
                // acknowledgement has already been sent.
                businessProcessLoggerService.update(businessProcessLoggerWithBLOBs);
                /**************************************发起调用修改第三方状态接口END**************************************/
            } else {//暂无措施
                // Non-"S" messages end here with only the acknowledgement sent and nothing logged
                // to the database.
                logger.info("【***************不符合业务处理完毕发票类型***************】");
            }
        } catch (Exception e) {
            // Wrapping every failure in MessageConversionException makes Spring AMQP's default
            // error handler reject the delivery without requeue. As a result a malformed message
            // is consumed once and not retried.
            throw new MessageConversionException("【***************消息消费失败，移出消息队列，不再试错***************】"); //移出消息队列，不再试错
        }
    }
}
