/*
 * Receives platform messages of event type pre_invoice_notify_event, parses the JSON body into a
 * PrefabricatedInvoice and runs it through four injected handlers in a fixed order. The permit
 * handler decides whether to continue; if it allows, the before, result and after handlers run in
 * sequence. The outcome is serialized into the acknowledgement returned to the messaging SDK. A
 * parse or handler exception turns into a negative acknowledgement carrying the stack trace text.
 * getKeyWord supplies the sales bill number used in the ApiLog label.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.apollo.janus.standalone.sdk.annotation.GlobalEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AckTuple;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.PrefabricatedInvoice;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchResultHandler;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@GlobalEventListener(eventType ="pre_invoice_notify_event")
@Component
@Slf4j
public class PrefabricatedInvoiceListener extends AbsGlobalMessageEventWithResultListener {

    @Autowired
    private PrefabricatedInvoiceDispatchAfterHandler dispatchAfterHandler;
    @Autowired
    private PrefabricatedInvoiceDispatchBeforeHandler dispatchBeforeHandler;
    @Autowired
    private PrefabricatedInvoiceDispatchPermitHandler dispatchPermitHandler;
    @Autowired
    private PrefabricatedInvoiceDispatchResultHandler dispatchResultHandler;

    /**
     * #p2 is the third argument, messageBody, so building the log label parses the body a second
     * time through getKeyWord.
     */
    @ApiLog(value = "【预制发票信息#{#this.getKeyWord(#p2)}】平台下发消息")
    @Override
    public AckTuple onMessageWithResult(String messageId, Map headers, String messageBody, String source) {
        AckTuple ackTuple = new AckTuple(true, "处理成功");
        try {
            log.info("收到属地集成平台消息预制发票下发messageId :{}, headers:{} ,messageBody: {},source:{} ",messageId,headers,messageBody,source);
            PrefabricatedInvoice prefabricatedInvoice = JSON.parseObject(messageBody, PrefabricatedInvoice.class);
            XResult result = handlePrefabricatedInvoiceResult(new MessageHeaders(headers),XResult.ok("", prefabricatedInvoice));
            // The acknowledgement is positive whenever no exception escapes, even when the permit
            // handler refuses; that refusal shows only inside the serialized result text.
            return new AckTuple(true, result.toJSONString());
        } catch (Exception e) {
            ackTuple = new AckTuple(false, ErrorUtil.getStackMsg(e));
            log.error("预制发票下发处理失败：", e);
        }
        return ackTuple;
    }

    /**
     * 获取销售单号
     */
    public String getKeyWord(String messageBody) {
        PrefabricatedInvoice prefabricatedInvoice = JSON.parseObject(messageBody, PrefabricatedInvoice.class);
        // String.format with %s renders a null sales bill number as the text "null" instead of
        // failing.
        return String.format("%s", prefabricatedInvoice.getPreInvoiceMain().getSalesbillNo());
    }

    public XResult handlePrefabricatedInvoiceResult(MessageHeaders headers,XResult request){

        if(dispatchPermitHandler.execute(request)){
            Object data = dispatchBeforeHandler.execute(request,request.getData(),headers);
            XResult result = dispatchResultHandler.execute(request,data,headers);
            // The after handler receives the result handler's output rather than the original
            // request, so it works on, and may replace, the result that is finally returned.
            result = dispatchAfterHandler.execute(result,data,headers);
            return result;
        }else{
            // A refusal is returned as a failed XResult rather than thrown, so the caller still
            // acknowledges the message as handled.
            return XResult.fail("预制发票不允许下发 - " + request.getMsg());
        }
    }
}
