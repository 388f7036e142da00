/*
 * Publishes a string message for an event type to one or more delivery channels and reports the
 * outcome as a PubMessageResponse. The channels are an SQS queue, a message bus client, a cloud
 * integration platform connection through MCFactory, and a standalone integration service.
 * sendMsgWithConfig is the public entry point: it trims the event type, hands the call to
 * PickTcpUtils, then fans out through sendMsgToMultiChannel. That method validates input, stamps
 * the SDK version and send time into the caller's properties map, and calls each sender that
 * LocalCLusterProperties allows for the event type. Each sender checks its own fusing flag under a
 * fixed code, builds its channel request, calls limit with the same code just before sending, and
 * turns the channel result into a PubMessageResponse.
 */
package com.calnelor.apollo.janus.standalone.sdk.message;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.janus.standalone.sdk.beans.ClientInfoDTO;
import com.calnelor.apollo.janus.standalone.sdk.config.JanusStandaloneConfigInit;
import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.MBClient;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.RequestMessage;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request.PubRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.PubResponse;
import com.calnelor.apollo.janus.standalone.sdk.message.standaloneJanus.StandaloneJanusService;
import com.calnelor.apollo.janus.standalone.sdk.utils.PickTcpUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.xplat.aws.sqs.SqsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.wicp.tams.common.Result;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

public class MessageSenderUtils {
    private static final Logger log = LoggerFactory.getLogger(MessageSenderUtils.class);


    /**
     * Optional bean that may stay null; sendMsgToSqs then reports SQS as not configured instead of
     * failing.
     */
    @Autowired(required = false)
    private SqsService service;

    /**
     * Optional bean that may stay null; sendMsgToStandaloneJanus checks it before anything else.
     */
    @Autowired(required = false)
    private StandaloneJanusService standaloneJanusService;

    @Autowired
    private Environment environment;

    @Autowired
    private HttpConfig httpConfig;

    /**
     * Builds a SealedMessage from a raw header map. A missing userId or requestName becomes an
     * empty string, and the whole map is also passed as the header's properties. headers must not
     * be null, and non-String values under these two keys throw ClassCastException on the cast.
     */
    public static SealedMessage converterToJanus(Map headers, String messageBody) {
        String userId = headers.get("userId") == null ? "" : (String) headers.get("userId");
        String requestName = headers.get("requestName") == null ? "" : (String) headers.get("requestName");
        SealedMessage.Header header = new SealedMessage.Header(userId, requestName, headers);
        SealedMessage.Payload payload = new SealedMessage.Payload(messageBody);
        SealedMessage sealedMessage = new SealedMessage(header, payload);
        return sealedMessage;
    }

    /**
     * eventType must be non-null because it is trimmed before any check. The properties map is
     * changed in place by the senders, so callers should pass a mutable map they do not reuse.
     */
    public PubMessageResponse sendMsgWithConfig(String eventType, String message, Map<String, String> properties) {
        eventType = eventType.trim();//去除首尾空格
        PickTcpUtils.handlePickTcpConfig(eventType, message, properties);
        PubMessageResponse response =sendMsgToMultiChannel(eventType, message, properties);
        // Logs the final response, whether it is a single-channel or aggregated result, as JSON at
        // debug level.
        log.debug(JacksonUtil.getInstance().toJson(response));
        return response;
    }

    private PubMessageResponse sendMsgToMultiChannel(String eventType, String message, Map<String, String> properties) {
        PubMessageResponse response = new PubMessageResponse();
        if (StringUtils.isBlank(eventType)) {
            response.setSuccess(false);
            response.setMessage("eventType is null");
            return response;
        }
        if (StringUtils.isBlank(message)) {
            response.setSuccess(false);
            response.setMessage("发送的消息内容不能为空");
            return response;
        }
        // Every channel needs a non-blank businessNo, so it is required once here rather than
        // failing separately in each sender.
        if (properties == null || StringUtils.isBlank(properties.get("businessNo"))) {
            response.setSuccess(false);
            response.setMessage("没有businessNo 属性！");
            return response;
        }
        // These stamps go into the caller's map and travel with the message on every channel. An
        // unmodifiable map would throw UnsupportedOperationException here.
        properties.put("janusStandaloneSdkVersion", JanusStandaloneConfigInit.janusStandaloneSdkVersion);
        properties.put("standaloneSdkSendTime", System.currentTimeMillis() + "");
        List<PubMessageResponse> responses=new ArrayList<>();
        LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();
        // The channels are tried in the fixed order SQS, bus, Janus, standalone, and each enabled
        // one runs even if an earlier one failed. SQS writes queueName, eventType and janus_userId
        // into the shared map, so later channels in the same call see those keys.
        if (localCLusterProperties.canSendToSqs(eventType)) {
            responses.add(sendMsgToSqs(eventType, message, properties));
        }
        if (localCLusterProperties.canSendToMessageBus(eventType)) {
            responses.add(sendMsgToBUS(eventType, message, properties));
        }
        if (localCLusterProperties.canSendToJanus(eventType)) {
            responses.add(sendMsgToJanus(eventType, message, properties));
        }
        if (localCLusterProperties.canSendToStandaloneJanus(eventType)) {
            responses.add(sendMsgToStandaloneJanus(eventType, message, properties));
        }
        // Reached when no channel is enabled for this event type; the message names the event type
        // so the missing configuration can be found.
        if(responses.size()==0){
            response.setSuccess(false);
            response.setMessage("没有配置可发送的渠道！eventType："+eventType);
            return response;
        }
        if (responses.size() == 0) {
            response.setSuccess(false);
            response.setMessage("未开启消息发送相关配置！");
            return response;
        }else if(responses.size()==1){
            return responses.get(0);
        }else{
            // With several channels, the call succeeds only if every channel succeeded, and the
            // message holds the JSON array of per-channel responses. For example, SQS success plus
            // bus failure gives success false. No messageId is set on this aggregate.
            boolean sendResultFlag=true;
            for(PubMessageResponse temp :responses){
                if(!temp.getSuccess()){
                    sendResultFlag=false;
                    break;
                }
            }
            response.setSuccess(sendResultFlag);
            response.setMessage(JacksonUtil.getInstance().toJson(responses));
            return response;
        }
    }

    /**
     * 发送单条消息
     */
    private PubMessageResponse sendMsgToSingleChannel(String eventType, String message, Map<String, String> properties) {
        // Returns the result of the first channel whose per-event check passes, in the order SQS,
        // bus, Janus, standalone. Unlike the multi-channel path, it neither validates input nor
        // tries more than one channel.
        LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();
        properties.put("janusStandaloneSdkVersion", JanusStandaloneConfigInit.janusStandaloneSdkVersion);
        properties.put("standaloneSdkSendTime", System.currentTimeMillis() + "");
        if (localCLusterProperties.canSendToSqs(eventType)) {
            return sendMsgToSqs(eventType, message, properties);
        }
        if (localCLusterProperties.canSendToMessageBus(eventType)) {
            return sendMsgToBUS(eventType, message, properties);
        }
        if (localCLusterProperties.canSendToJanus(eventType)) {
            //集成平台发送
            return sendMsgToJanus(eventType, message, properties);
        }
        if (localCLusterProperties.canSendToStandaloneJanus(eventType)) {
            return sendMsgToStandaloneJanus(eventType, message, properties);
        }

        // Fallback when no per-event rule matches: it uses the global enable flags, where
        // standalone is checked before Janus, the reverse of the per-event order above.
        if (localCLusterProperties.isSqsEnabled()) {
            return sendMsgToSqs(eventType, message, properties);
        }

        if (localCLusterProperties.isMessageBusEnabled()) {
            return sendMsgToBUS(eventType, message, properties);
        }

        if (localCLusterProperties.isJanusStandaloneEnabled()) {
            return sendMsgToStandaloneJanus(eventType, message, properties);
        }

        if (localCLusterProperties.isJanusEnabled()) {
            //集成平台发送
            return sendMsgToJanus(eventType, message, properties);
        }

        PubMessageResponse response = new PubMessageResponse();
        response.setSuccess(false);
        response.setMessage("未开启消息发送相关配置！");
        return response;
    }

    private PubMessageResponse sendMsgToBUS(String eventType, String message, Map<String, String> properties) {
        PubMessageResponse response = new PubMessageResponse();
        // Code "2" identifies the bus channel for both isfusing and limit; when fusing is on, the
        // send is refused without contacting the bus.
        boolean fusing = LocalCLusterProperties.getInstance().isfusing(eventType, "2");
        if (fusing) {
            response.setSuccess(false);
            response.setMessage("eventType[" + eventType + "] 消息总线渠道已被禁用");
            return response;
        }
        MBClient mbClient = null;
        try {
            // URL and token are read on every call. Any exception from MBClient.getInstance is
            // treated the same as a null client, so both are reported as unconfigured.
            String url = environment.getProperty("message-bus.url");
            String token = environment.getProperty("message-bus.token");
            mbClient = MBClient.getInstance(url, token);
        } catch (Exception e) {
            log.error("MessageBusInit error :{} ", ErrorUtil.getStackMsg(e));
            mbClient = null;
        }
        if (mbClient == null) {
            response.setSuccess(false);
            response.setMessage("未开启消息总线相关配置！");
            return response;
        }
        // Only a null businessNo is rejected here; the blank check is done by the caller.
        if (properties == null || properties.get("businessNo") == null) {
            response.setSuccess(false);
            response.setMessage("属性中必须有businessNo");
            return response;
        }
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setBusinessNo(properties.get("businessNo"));
        requestMessage.setSentTime(System.currentTimeMillis());
        // All properties, including the stamped version and send time, are copied into the bus
        // request.
        requestMessage.getProperties().putAll(properties);
        requestMessage.setContent(message);
        PubRequest pubRequest = new PubRequest(eventType, requestMessage);
        // limit runs only after every check has passed, immediately before the publish.
        LocalCLusterProperties.getInstance().limit(eventType, "2");
        PubResponse pub = mbClient.pub(pubRequest);
        log.debug("eventType:{},message:{},properties:{} ", eventType, message, JacksonUtil.getInstance().toJson(properties),
                JacksonUtil.getInstance().toJson(pub));

        // The bus error text is appended to the message even on success, and the bus message id is
        // passed back to the caller.
        response.setSuccess(pub.getSuccess());
        response.setMessage("向消息总线发送" + (pub.getSuccess() ? "成功" : "失败") + "," + pub.getError());
        response.setMessageId(pub.getMessageId());
        return response;
    }

    private PubMessageResponse sendMsgToJanus(String eventType, String message, Map<String, String> properties) {
        PubMessageResponse response = new PubMessageResponse();
        // Code "3" identifies the integration platform channel for fusing and limit.
        boolean fusing = LocalCLusterProperties.getInstance().isfusing(eventType, "3");
        if (fusing) {
            response.setSuccess(false);
            response.setMessage("eventType[" + eventType + "] 集成平台渠道已被禁用");
            return response;
        }
        try {
            // Everything after the fusing check runs inside the outer try, so an unexpected
            // exception becomes a failed response instead of propagating.
            if (properties == null || properties.get("businessNo") == null) {
                response.setSuccess(false);
                response.setMessage("属性中必须有businessNo");
                return response;
            }
            MCFactory mcFactory = null;

            try {
                //获取客户端连接
                mcFactory = MCFactory.getInstance();
            } catch (Exception e) {
                log.error(ErrorUtil.getStackMsg(e));
                response.setSuccess(false);
                response.setMessage("未开启云集成平台相关配置！");
                return response;
            }
            // payLoadId defaults to businessNo when the caller did not supply one; this write also
            // lands in the caller's map.
            if (properties.get("payLoadId") == null) {
                properties.put("payLoadId", properties.get("businessNo"));
            }
            // The client info JSON is parsed on each call. A missing clientId means the platform
            // is treated as not configured.
            ClientInfoDTO clientInfo = JacksonUtil.getInstance().fromJson(httpConfig.getClientInfo(), ClientInfoDTO.class);
            if(clientInfo ==null || clientInfo.getClientId() ==null){
                response.setSuccess(false);
                response.setMessage("未开启云集成平台相关配置！");
                return response;
            }

            String clientId =clientInfo.getClientId();

            // The header carries the client id as its user id and the event type as its request
            // name, matching the layout produced by converterToJanus.
            SealedMessage.Header header = new SealedMessage.Header(clientId, eventType, properties);
            SealedMessage sealedMessage = new SealedMessage(header, new SealedMessage.Payload(message));
            LocalCLusterProperties.getInstance().limit(eventType, "3");
            // Success follows only the boolean returned by sendMessage.
            if (mcFactory.sendMessage(sealedMessage)) {
                response.setSuccess(true);
                response.setMessage("向云集成平台发送消息成功！");
            } else {
                response.setSuccess(false);
                response.setMessage("向云集成平台发送消息失败！");
            }
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
            response.setSuccess(false);
            response.setMessage("向云集成平台发送消息异常！");
        }
        return response;
    }

    /**
     * 属地化集成平台发送
     */
    private PubMessageResponse sendMsgToStandaloneJanus(String eventType, String message, Map<String, String> properties) {
        PubMessageResponse response = new PubMessageResponse();
        // The missing-service check comes before the fusing check, so an unconfigured channel is
        // reported as such rather than as disabled.
        if (standaloneJanusService == null) {
            response.setSuccess(false);
            response.setMessage("未开启属地集成平台相关配置！");
            return response;
        }

        // Code "4" identifies the standalone channel for fusing and limit.
        boolean fusing = LocalCLusterProperties.getInstance().isfusing(eventType, "4");
        if (fusing) {
            response.setSuccess(false);
            response.setMessage("eventType[" + eventType + "] 属地集成平台渠道已被禁用");
            return response;
        }
        LocalCLusterProperties.getInstance().limit(eventType, "4");
        // Unlike the Janus sender, this call is not wrapped in a try, so exceptions from the
        // service reach the caller.
        Result result = standaloneJanusService.sendStrMsg(eventType, message, properties);
        log.debug("queueName:{},result:{} ", eventType, JacksonUtil.getInstance().toJson(result));

        response.setSuccess(result.isSuc());
        response.setMessage("向属地集成平台发送" + (result.isSuc() ? "成功" : "失败") + "," + result.getMessage());
        return response;
    }

    /**
     * Code "1" identifies the SQS channel for fusing and limit.
     */
    private PubMessageResponse sendMsgToSqs(String eventType, String message, Map<String, String> properties) {
        PubMessageResponse response = new PubMessageResponse();
        String businessNo = properties.get("businessNo");
        if (StringUtils.isBlank(businessNo)) {
            response.setSuccess(false);
            response.setMessage("properties  businessNo is null");
            return response;
        }
        boolean fusing = LocalCLusterProperties.getInstance().isfusing(eventType, "1");
        if (fusing) {
            response.setSuccess(false);
            response.setMessage("eventType[" + eventType + "] sqs渠道已被禁用");
            return response;
        }
        // A non-blank queueName from the caller wins. Otherwise the per-event queue from
        // configuration is used and written back into the map. For example, a caller value of " "
        // triggers the lookup.
        String queueName = properties.get("queueName");
        if (queueName == null || queueName.trim().equals("")) {
            queueName = LocalCLusterProperties.getInstance().getQueueName(eventType);
            if (queueName == null || queueName.trim().equals("")) {
                response.setSuccess(false);
                response.setMessage("properties  queueName is null");
                return response;
            }
            properties.put("queueName", queueName);
        }

        properties.put("eventType", eventType);
        // Only checks that client info is present; whether it parses to a usable client id is
        // checked next.
        if (httpConfig == null || httpConfig.getClientInfo() == null) {
            response.setSuccess(false);
            response.setMessage("未开启云集成平台相关配置！");
            return response;
        }
        ClientInfoDTO clientInfo = JacksonUtil.getInstance().fromJson(httpConfig.getClientInfo(), ClientInfoDTO.class);
        if (clientInfo == null || clientInfo.getClientId() == null) {
            response.setSuccess(false);
            response.setMessage("未开启云集成平台相关配置！");
            return response;
        }

        // The client id is sent to SQS as the janus_userId message property.
        String janus_userId = clientInfo.getClientId();

        properties.put("janus_userId", janus_userId);

        // The service check comes after the map has been changed, so queueName, eventType and
        // janus_userId stay in the map even when this check fails.
        if (service == null) {
            response.setSuccess(false);
            response.setMessage("未开启sqs相关配置！");
            return response;
        }
        LocalCLusterProperties.getInstance().limit(eventType, "1");
        Result result = service.sendStrMsg(queueName, message, properties);
        log.debug("queueName:{},result:{} ", queueName, JacksonUtil.getInstance().toJson(result));

        response.setSuccess(result.isSuc());
        // The message includes the resolved queue name and the service's own result message for
        // either outcome.
        response.setMessage("向SQS渠道发送" + (result.isSuc() ? "成功" : "失败") + ",queue：" + queueName + "," + result.getMessage());
        return response;

    }
}
