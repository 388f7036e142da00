/*
 * Handles the "getMessageTraces" command. It loads all traces for a msgId, groups them by
 * sub-project code, and builds one summary map per sub-project. Each map's fields come from a walk
 * over that group's traces sorted by status. The list is uploaded with code "1" and FINISHED.
 * Failures upload code "0" and FAILED, with the BusinessException message or a generic text.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.entity.MessageTrace;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.enums.MessageTraceStatusEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IMessageTraceService;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("getMessageTraces")
@JanusCmdAnnotation(sourceType = "getMessageTraces")
public class GetMessageTracesHander implements IJanusCmdHandler {
    @Autowired
    IMessageTraceService messagTraceeService;

    @Autowired
    private JanusUploader monitorUploader;

    @Override
    public void doHandler(SealedMessage sealedMessage) {
        // Read before the try so both catch blocks can answer against the same serial key.
        String cmdSerialKey = (String) sealedMessage.getHeader().getOthers().get("cmdSerialKey");

        try {
            String query = (String) sealedMessage.getPayload().getObj();
            Map<String, Object> map = JacksonUtil.getInstance().fromJson(query, Map.class);
            String messageId = (String) map.get("msgId");

            List<MessageTrace> messageTraces = messagTraceeService.getListByMessageId(messageId);

            Map<String, Object> request = new HashMap<>();
            request.put("code", "1");
            request.put("message", JanusInternalCmdTaskStatusEnum.FINISHED.name());

            // An empty or null trace list is returned as the result unchanged.
            if (CollectionUtils.isEmpty(messageTraces)){
                request.put("result", messageTraces);
            }else {
                List<Map<String, String>> maps = new ArrayList<>();
                // Collectors.groupingBy rejects a null key, so a trace without a sub-project code
                // throws. That reaches the generic failure reply.
                Map<String, List<MessageTrace>> subMap = messageTraces.stream().collect(Collectors.groupingBy(e->e.getSubProjectCode()));
                for (Map.Entry<String, List<MessageTrace>> entry : subMap.entrySet()){
                    String subProjectCode = entry.getKey();
                    List<MessageTrace> subMessageTraces = entry.getValue();
                    Map<String, String> messageTraceMap = new HashMap<>();
                    // When the sub-project code is not in projectCodeCache, userName is empty.
                    String userName = ProjectConfigCache.projectCodeCache.get(subProjectCode) == null?"":ProjectConfigCache.projectCodeCache.get(subProjectCode).getName();
                    messageTraceMap.put("userName", userName);
                    messageTraceMap.put("userId", subProjectCode);
                    messageTraceMap.put("isLock", "0");
                    messageTraceMap.put("sourceUserId", "201907231445251368123T227361513");
                    // 根据状态排序
                    subMessageTraces.sort(Comparator.comparing(MessageTrace::getStatus));
                    Integer status = 0;
                    for (MessageTrace messageTrace : subMessageTraces){
                         status = messageTrace.getStatus();
                        // Only a dlq trace fills the identifying fields (id, sourceId, businessNo,
                        // requestName). Its continue skips the two general puts below, which would
                        // only repeat createdTime and remark.
                        if (status == MessageTraceStatusEnum.dlq.getCode()){
                            messageTraceMap.put("sourceId", messageTrace.getMessageId());
                            messageTraceMap.put("creator", "");
                            messageTraceMap.put("isValid", "1");
                            messageTraceMap.put("id", messageTrace.getId());
                            messageTraceMap.put("tty", "0");
                            messageTraceMap.put("createdTime", messageTrace.getCreatedTime());
                            messageTraceMap.put("msgCreatedTime", messageTrace.getCreatedTime());
                            messageTraceMap.put("modifier", "");
                            messageTraceMap.put("businessNo", messageTrace.getSerialNo());
                            String pubProjectCode = messageTrace.getPubProjectCode();
                            String pubCode = messageTrace.getPubCode();
                            // The api cache key is pubProjectCode, "@@TCP@@" and pubCode joined,
                            // so project "P1" with code "C2" gives "P1@@TCP@@C2". An unknown key
                            // leaves requestName empty.
                            String apiKey = pubProjectCode + "@@TCP@@" + pubCode;
                            String requestName = ProjectConfigCache.api_Al_cache.get(apiKey) == null?"":ProjectConfigCache.api_Al_cache.get(apiKey).getName();
                            messageTraceMap.put("requestName", requestName);
                            messageTraceMap.put("modifier", "");
                            messageTraceMap.put("remark", MessageTraceStatusEnum.getNameByCode(status));
                            continue;
                        }
                        // A later trace overwrites createdTime and remark, so both end up
                        // describing the highest-status trace.
                        messageTraceMap.put("createdTime", messageTrace.getCreatedTime());
                        messageTraceMap.put("remark", MessageTraceStatusEnum.getNameByCode(status));
                    }
                    // The group's highest status is mapped: dlq to "0", dqr to "2", yqr to "1".
                    // Any other code leaves the status key out. Every group has at least one
                    // trace, so status always comes from a trace, not from the initial 0.
                    if (status == MessageTraceStatusEnum.dlq.getCode()){
                        messageTraceMap.put("status", "0");
                    }else if (status == MessageTraceStatusEnum.dqr.getCode()){
                        messageTraceMap.put("status", "2");
                    }else if (status == MessageTraceStatusEnum.yqr.getCode()){
                        messageTraceMap.put("status", "1");
                    }
                    maps.add(messageTraceMap);
                }
                request.put("result", maps);
            }
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        }catch (BusinessException e){
            // A BusinessException sends its own message as the result; any other exception sends a
            // fixed system-error text.
            Map<String, Object> request = new HashMap<>();
            request.put("code", "0");
            request.put("message", JanusInternalCmdTaskStatusEnum.FAILED.name());
            request.put("result", e.getMessage());
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        } catch (Exception e) {
            Map<String, Object> request = new HashMap<>();
            request.put("code", "0");
            request.put("message", JanusInternalCmdTaskStatusEnum.FAILED.name());
            request.put("result", "系统异常");
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        }

    }

    @Override
    public String getSourceType() {
        return JanusInternalCmdEnum.getMessageTraces.getCode();
    }
}
