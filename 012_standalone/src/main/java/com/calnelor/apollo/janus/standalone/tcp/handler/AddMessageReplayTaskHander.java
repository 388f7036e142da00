/*
 * Handles the "addMessageReplayTask" command. It parses the JSON payload into an
 * AddMessageReplayTaskDto and stores it through IMessageReplayTaskService. It then reports the
 * returned replay id to JanusUploader, keyed by the command's serial key. The payload keys
 * "message", "payload" and "propertis" match the result that GetMesageDetailsHander uploads.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.dto.AddMessageReplayTaskDto;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.service.IMessageReplayTaskService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@JanusCmdAnnotation(sourceType = "addMessageReplayTask")
public class AddMessageReplayTaskHander implements IJanusCmdHandler {
    @Autowired
    private IMessageReplayTaskService replayTaskService;

    @Autowired
    private JanusUploader monitorUploader;

    @Override
    public void doHandler(SealedMessage sealedMessage) {
        // Read before the try so the catch block can still report against this serial key.
        String cmdSerialKey = (String) sealedMessage.getHeader().getOthers().get("cmdSerialKey");

        try {
            AddMessageReplayTaskDto addMessageReplayTaskDto = new AddMessageReplayTaskDto();
            String query = (String) sealedMessage.getPayload().getObj();
            Map<String, Object> map = JacksonUtil.getInstance().fromJson(query, Map.class);
            String msgId = String.valueOf(map.get("msgId"));
            if (StringUtils.isNotBlank(msgId)) {
                addMessageReplayTaskDto.setMessageId(msgId);
                // The first eight characters of msgId are parsed as yyyyMMdd, and the replay
                // window covers that whole day. For day D the window runs from D 00:00:00 to D
                // 23:59:59. A msgId shorter than eight characters throws here and ends in the
                // catch block.
                String dateStr = msgId.substring(0, 8);
                Date date = DateUtils.stringToDate(dateStr, "yyyyMMdd");
                String start = DateUtils.format(date, "yyyy-MM-dd") + " 00:00:00";
                String end = DateUtils.format(date, "yyyy-MM-dd") + " 23:59:59";
                addMessageReplayTaskDto.setStart(start);
                addMessageReplayTaskDto.setEnd(end);
            }

            if (map.get("message") != null) {
                // The nested message object supplies the content, from "payload", and the
                // properties map, from "propertis".
                Map<String, Object> message = (Map<String, Object>) map.get("message");
                String content = String.valueOf(message.get("payload"));
                addMessageReplayTaskDto.setContent(content);

                Map<String, String> properties = (Map<String, String>) message.get("propertis");
                addMessageReplayTaskDto.setProperties(properties);
            }
            // subConsumerNo is optional; when absent the DTO's sub-project code is not set.
            if (map.get("subConsumerNo") != null) {
                String subprojectCode = (String) map.get("subConsumerNo");
                addMessageReplayTaskDto.setSubProjectCode(subprojectCode);
            }
            String replayId = replayTaskService.addReplayTask(addMessageReplayTaskDto);
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, replayId);
        } catch (Exception e) {
            // Any failure is still reported, with the literal text "replayId" sent in place of an
            // id.
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, "replayId");
        }
    }

    @Override
    public String getSourceType() {
        return JanusInternalCmdEnum.addMessageReplayTask.getCode();
    }
}
