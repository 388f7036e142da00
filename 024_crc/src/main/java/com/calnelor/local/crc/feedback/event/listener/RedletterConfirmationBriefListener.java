/*
 * Handles platform messages of event type redletter-confirmation-brief-result, turning the JSON
 * body into a RedletterConfirmationBrief. The brief then goes through the same permit, before,
 * result and after handler chain as the prefabricated invoice listener, using handlers specific to
 * this brief. An exception from parsing or handling yields a negative acknowledgement with the
 * stack trace text. Otherwise the serialized chain result is acknowledged as success. getKeyWord
 * extracts the red-letter number for the ApiLog label.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.apollo.janus.standalone.sdk.annotation.GlobalEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.AckTuple;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.RedletterConfirmationBrief;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchResultHandler;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@GlobalEventListener(eventType ="redletter-confirmation-brief-result")
@Component
@Slf4j
public class RedletterConfirmationBriefListener extends AbsGlobalMessageEventWithResultListener {

    @Autowired
    private RedletterConfirmationBriefDispatchAfterHandler dispatchAfterHandler;
    @Autowired
    private RedletterConfirmationBriefDispatchBeforeHandler dispatchBeforeHandler;
    @Autowired
    private RedletterConfirmationBriefDispatchPermitHandler dispatchPermitHandler;
    @Autowired
    private RedletterConfirmationBriefDispatchResultHandler dispatchResultHandler;

    /**
     * The label evaluates getKeyWord on messageBody (#p2), so a body without a result section is
     * logged as 失败 instead of a number.
     */
    @ApiLog(value = "【JC10012redletter#{#this.getKeyWord(#p2)}】平台下发消息")
    @Override
    public AckTuple onMessageWithResult(String messageId, Map headers, String messageBody, String source) {
        AckTuple ackTuple = new AckTuple(true, "处理成功");
        try {
            log.info("JC10012redletter messageId :{}, headers:{} ,messageBody: {},source:{} ",messageId,headers,messageBody,source);
            RedletterConfirmationBrief prefabricatedInvoice = JSON.parseObject(messageBody, RedletterConfirmationBrief.class);
            // The parsed brief becomes the data of a successful XResult with an empty message, and
            // that wrapper is the request the whole handler chain sees.
            XResult result = handlePrefabricatedInvoiceResult(new MessageHeaders(headers),XResult.ok("", prefabricatedInvoice));
            return new AckTuple(true, result.toJSONString());
        } catch (Exception e) {
            ackTuple = new AckTuple(false, ErrorUtil.getStackMsg(e));
            log.error("JC10012redletter下发处理失败：", e);
        }
        return ackTuple;
    }

    /**
     * 获取红票号码
     */
    public String getKeyWord(String messageBody) {
        RedletterConfirmationBrief redletterConfirmationBrief = JSON.parseObject(messageBody, RedletterConfirmationBrief.class);
        // A missing result section is reported as 失败 so the label can be built without
        // dereferencing null; a present result with a null number still formats as "null".
        if(redletterConfirmationBrief.getResult() == null){
            return "失败";
        }
        return String.format("%s", redletterConfirmationBrief.getResult().getRedLetterNumber());
    }

    public XResult handlePrefabricatedInvoiceResult(MessageHeaders headers,XResult request){
        if(dispatchPermitHandler.execute(request)){
            // The before handler's return value, not the original brief, is what the result and
            // after handlers receive as data.
            Object data = dispatchBeforeHandler.execute(request,request.getData(),headers);
            XResult result = dispatchResultHandler.execute(request,data,headers);
            result = dispatchAfterHandler.execute(result,data,headers);
            return result;
        }else{
            // Refusal comes back as a failed XResult rather than an exception, so
            // onMessageWithResult still sends a positive acknowledgement whose text carries this
            // message.
            return XResult.fail("JC10012redletter不允许下发 - " + request.getMsg());
        }
    }
}
