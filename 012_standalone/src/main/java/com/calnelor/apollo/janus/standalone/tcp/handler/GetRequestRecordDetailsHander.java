/*
 * Answers a getRequestRecordDetails command by loading an access record by the recordId in the
 * JSON payload and uploading its stored request and response data. The record's reqData is a JSON
 * object whose header and parameters fields are JSON strings themselves, so each is parsed a
 * second time, while the request body and response body are passed on as raw strings. On success
 * the result map is uploaded directly, with no code or status wrapper. On any exception, a wrapped
 * failure with code "0" and FAILED is sent instead.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.service.IAccessRecordService;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@JanusCmdAnnotation(sourceType = "getRequestRecordDetails")
public class GetRequestRecordDetailsHander implements IJanusCmdHandler {
    private static final Logger log = LoggerFactory.getLogger(GetRequestRecordDetailsHander.class);

    @Autowired
    IAccessRecordService accessRecordService;
    @Autowired
    private JanusUploader monitorUploader;

    @Override
    public void doHandler(SealedMessage sealedMessage) {
        // Taken before the try so the failure reply can be sent under the same serial key.
        String cmdSerialKey = (String) sealedMessage.getHeader().getOthers().get("cmdSerialKey");
        try {
            String query = (String) sealedMessage.getPayload().getObj();
            Map<String, Object> map = JacksonUtil.getInstance().fromJson(query, Map.class);
            String recordId = (String) map.get("recordId");
            OwnAccessRecord record = accessRecordService.queryRecordContent(recordId);
            String reqData = record.getReqData();
            // reqData is parsed into a map whose values are read as strings: header, parameters
            // and requestBody.
            Map<String, String> requestMap = JacksonUtil.getInstance().fromJson(reqData, Map.class);
            Map<String, Object> result = new HashMap<>();
            //header封装
            String requestHeader = requestMap.get("header");
            // The header value is a JSON string nested inside reqData, so it is decoded again into
            // its own map.
            Map<String, String> requestHeaderMap = JacksonUtil.getInstance().fromJson(requestHeader, Map.class);
            result.put("requestHeader", requestHeaderMap);
            //param封装
            String requestParam = requestMap.get("parameters");
            Map<String, String> requestParamMap = JacksonUtil.getInstance().fromJson(requestParam, Map.class);
            result.put("requestParam", requestParamMap);
            //body封装
            String requestBody = requestMap.get("requestBody");
            // The body is kept as the stored string and is not parsed.
            result.put("requestBody", requestBody);
            String responseBody = record.getRepData();
            result.put("responseBody", responseBody);
            // No response headers are read from the record; an empty map keeps the responseHeader
            // key present in every successful reply.
            Map<String, String> responseHeader = new HashMap<>();
            result.put("responseHeader", responseHeader);
            // Unlike the message-details handler, the result map is sent without a code or message
            // wrapper.
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, result);
        } catch (Exception e) {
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
        return JanusInternalCmdEnum.getRequestRecordDetails.getCode();
    }
}
