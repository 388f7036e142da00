/*
 * Answers a getMessageDetails command by reading a msgId from the JSON payload, loading that
 * message through the message service, and uploading its request properties and content through
 * the monitor uploader under the command's serial key. Property keys listed in the static ignore
 * set are removed before the upload. On success the result is wrapped with code "1" and the
 * FINISHED status name. Any exception in the lookup or building steps is logged, and a failure
 * response with code "0" and FAILED is sent instead.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.service.IMessageService;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@JanusCmdAnnotation(sourceType = "getMessageDetails")
public class GetMesageDetailsHander implements IJanusCmdHandler {
    private static final Logger log = LoggerFactory.getLogger(GetMesageDetailsHander.class);

    @Autowired
    IMessageService messageService;
    @Autowired
    private JanusUploader monitorUploader;


    /**
     * Property keys dropped from the reply; the set is filled once by the static block below and
     * only read afterwards.
     */
    private static Set<String> ignores = new HashSet<String>();

    static {
        ignores.add("msgId");
        ignores.add("action");
        ignores.add("api");
        ignores.add("clientProjectId");
        ignores.add("provideCode");
        ignores.add("providerNo");
        ignores.add("pubCode");
    }
    @Override
    public void doHandler(SealedMessage sealedMessage) {
        // Read before the try so both the success and failure uploads can carry the same serial
        // key; an exception on this line is not caught by the handler.
        String cmdSerialKey = (String) sealedMessage.getHeader().getOthers().get("cmdSerialKey");
        try {
            String query = (String) sealedMessage.getPayload().getObj();
            // The payload object is expected to be a JSON string; it is parsed into an untyped
            // map, and only its msgId entry is used.
            Map<String, Object> map = JacksonUtil.getInstance().fromJson(query, Map.class);
            String messageId = (String) map.get("msgId");

            Message message = messageService.queryMessageContent(messageId);
            RequestMessage requestMessage = message.getRequestMessage();
            Map<String, Object> result = new HashMap<>();
            Map<String, String> properties = requestMessage.getProperties();
            // A null or empty property map skips filtering and is placed in the result as it is.
            if (properties != null && properties.size() > 0) {
                // Entries are removed through the iterator, because removing through the map
                // during iteration would throw ConcurrentModificationException.
                for (Iterator<Map.Entry<String, String>> it = properties.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    // For example, properties {msgId=a, env=b} leave only {env=b}.
                    if (ignores.contains(entry.getKey())){
                        it.remove();
                    }
                }
            }
            result.put("propertis", properties);
            result.put("payload", requestMessage.getContent());
            
            Map<String, Object> request = new HashMap<>();
            // Code "1" with FINISHED marks success; the catch block sends "0" with FAILED.
            request.put("code", "1");
            request.put("message", JanusInternalCmdTaskStatusEnum.FINISHED.name());
            request.put("result", result);
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        } catch (Exception e) {
            // The full stack text is logged, while the uploaded reply carries only a fixed error
            // message.
            log.error(ErrorUtils.getStackMsg(e));
            Map<String, Object> request = new HashMap<>();
            request.put("code", "0");
            request.put("message", JanusInternalCmdTaskStatusEnum.FAILED.name());
            request.put("result", "系统异常");
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        }
    }

    @Override
    public String getSourceType() {
        return JanusInternalCmdEnum.getMessageDetails.getCode();
    }
}
