/*
 * Replays a recorded HTTP access by rebuilding its request from stored record content and passing
 * it to the gateway delegate. replay gives the replay a new trace id and the current time, finds
 * the stored record by the original trace id and request time, loads its content by record id, and
 * parses the request JSON. It copies method, header, uri, parameters, body and a few other fields
 * into a flat string map, with character lengths for the sized ones. Any failure before the
 * hand-off ends in an error Result and nothing is sent.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IAccessRecordService;
import com.calnelor.apollo.janus.standalone.service.RequestReplayService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.framework.record.domain.AccessRecord;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class RequestReplayServiceImpl implements RequestReplayService {

    private static final Logger log = LoggerFactory.getLogger(RequestReplayServiceImpl.class);

    @Autowired
    private GatewayDelegateServiceImpl gatewayDelegateService;

    @Autowired
    IAccessRecordService accessRecordService;

    @Override
    public Result replay(AccessRecord record) {
        Map<String,String> recordMap = new HashMap<>();
        // The protocol is always set to HTTP, whatever the original record held.
        recordMap.put("protocol", "HTTP");
        // The replay carries its own trace id and timestamp; the original trace id is used only to
        // look the record up.
        String traceIdNew = SnowflakeIdWorker.getId();
        recordMap.put("traceId", traceIdNew);
        // Millisecond-precision time in the pattern yyyy-MM-dd HH:mm:ss.SSS.
        String requestTimeNew = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss.SSS");
        recordMap.put("requestTime", requestTimeNew);
        try {
            if(record == null) {
                throw new BusinessException(500, "AccessRecord not exists");
            }
            //查询重发数据
            String traceId = record.getTraceId();
            // If no record matches, the getId call below throws, which the generic handler turns
            // into a server error Result.
            OwnAccessRecord ownAccessRecord = accessRecordService.queryRecordByTraceId(traceId,record.getRequestTime());
            String recordId = ownAccessRecord.getId();
            OwnAccessRecord ownAccessRecordWith = accessRecordService.queryRecordContent(recordId);
            String reqData = ownAccessRecordWith.getReqData();
            // Keys missing from the parsed request become empty strings through getMapValue, never
            // null.
            Map reqMap = JacksonUtil.getInstance().fromJson(reqData,Map.class);
            // 请求方法
            String method = getMapValue(reqMap,"method");
            recordMap.put("method", method);
            String headerStr = getMapValue(reqMap,"header");
            recordMap.put("header", headerStr);
            // Sizes are character counts of the strings; a missing header gives "" and so size
            // "0".
            recordMap.put("requestHeaderSize", String.valueOf(headerStr==null?0:headerStr.length()));
            // 请求地址
            String uri = getMapValue(reqMap,"uri");
            recordMap.put("uri", uri);
            String parameterStr = getMapValue(reqMap,"parameters");
            recordMap.put("parameters", parameterStr);
            recordMap.put("requestParameterSize", String.valueOf((parameterStr==null?0:parameterStr.length())));
            // No cookie data is rebuilt, so the cookie size is always "0".
            recordMap.put("requestCookieSize", "0");
            String requestBody = getMapValue(reqMap,"requestBody");
            recordMap.put("requestBody", requestBody);
            recordMap.put("requestBodySize", String.valueOf((requestBody==null?0:requestBody.length())));
            //这里的属于重发的，考虑一下是否来源ip修改为重放服务IP
            recordMap.put("sourceIp", ownAccessRecord.getSourceIp());
            recordMap.put("serialNo", getMapValue(reqMap,"serialNo"));
            recordMap.put("queryString", getMapValue(reqMap,"queryString"));
            recordMap.put("onlyCheckUrl", getMapValue(reqMap,"onlyCheckUrl"));
            recordMap.put("accessToken", getMapValue(reqMap,"accessToken"));
        } catch (BusinessException e) {
            String errorMsg = ErrorUtils.getStackMsg(e);
            log.error("errorMsg {},recordMap:{}", errorMsg, JacksonUtil.getInstance().toJson(recordMap));
            recordMap.put("responseBody", errorMsg);
            recordMap.put("responseBodySize", String.valueOf(StringUtils.isEmpty(errorMsg) ? 0 : errorMsg.length()));
            recordMap.put("responseCode", String.valueOf(e.getCode()));
            return new Result<>(e.getCode(), e.getMessage());
        } catch (Exception e) {
            String errorMsg = ErrorUtils.getStackMsg(e);
            log.error("errorMsg {},recordMap:{}", errorMsg, JacksonUtil.getInstance().toJson(recordMap));
            recordMap.put("responseBody", errorMsg);
            recordMap.put("responseBodySize", String.valueOf(StringUtils.isEmpty(errorMsg) ? 0 : errorMsg.length()));
            recordMap.put("responseCode", String.valueOf(500));
            return Result.serverError("redirect error!");
        }

        return gatewayDelegateService.replay(recordMap);

    }
    /**
     * A null or missing value gives ""; anything else goes through String.valueOf, so a nested
     * JSON object arrives as Map text rather than JSON.
     */
    private String getMapValue(Map map,String key){
        return map.get(key) == null ? "" : String.valueOf(map.get(key));
    }



}
