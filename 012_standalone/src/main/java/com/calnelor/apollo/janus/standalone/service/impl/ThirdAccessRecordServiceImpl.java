/*
 * Turns a stored OwnAccessRecord into the framework's AccessRecord and pushes it onto
 * AccessRecordCache. It copies the scalar fields, parses the stored request JSON for header,
 * parameters, body and request time, and packs these with the response body into an
 * AccessContentDto. It returns true once the record is pushed; any exception along the way is
 * logged and gives false, and nothing is pushed.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.service.ThirdAccessRecordService;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.framework.record.cache.AccessRecordCache;
import com.calnelor.janus.framework.record.domain.AccessContentDto;
import com.calnelor.janus.framework.record.domain.AccessRecord;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ThirdAccessRecordServiceImpl implements ThirdAccessRecordService {

    private static final Logger log = LoggerFactory.getLogger(ThirdAccessRecordServiceImpl.class);

    /**
     * Decides whether the content id carries the record's OSS key.
     */
    @Value("${data.store.diskFileOpen:false}")
    private boolean diskFileOpen;

    @Override
    public boolean pushRecord(OwnAccessRecord ownAccessRecord) {

        try {

            String id = ownAccessRecord.getId();
            String requestMethod  = ownAccessRecord.getRequestMethod();
            String clientProjectId = ownAccessRecord.getClientProjectId();
            String serverProjectId = ownAccessRecord.getServerProjectId();
            String apiId = ownAccessRecord.getApiId();
            String action = ownAccessRecord.getAction();
            String contentId = "";
            //注意，这里待考虑如何与页面对应。
            if (diskFileOpen) {
                // Without disk file storage the content id stays "".
                contentId = ownAccessRecord.getOssKey();
            }
            //应答code
            int status = ownAccessRecord.getRepCode();
            Long costTime = ownAccessRecord.getCostTime();
            String traceId = ownAccessRecord.getTraceId();
            String serialNo = ownAccessRecord.getSerialNo();
            String sourceIp = ownAccessRecord.getSourceIp();
            // Long lengths are cut to int; a null length throws and the method returns false.
            Integer reqDataLen = ownAccessRecord.getReqDataLen().intValue();
            Integer repDataLen = ownAccessRecord.getRepDataLen().intValue();
            //请求内容获取
            String reqData = ownAccessRecord.getReqData();
            Map<String,String> requestMap = JacksonUtil.getInstance().fromJson(reqData,Map.class);
            // Header and parameters are expected as JSON text inside reqData and are parsed again
            // below; if stored as nested objects, String.valueOf gives Map text, which is not
            // JSON.
            String parameters = getMapValue(requestMap,"parameters");
            String header = getMapValue(requestMap,"header");

            AccessContentDto accessContent = new AccessContentDto();
            Map headerMap = JacksonUtil.getInstance().fromJson(header,Map.class);
            Map<String,String> requestHeader = new HashMap<>();
            if( headerMap != null && headerMap.size() > 0) {
                for(Object key : headerMap.keySet()) {
                    // Each header name and value is cast to String, so a value such as {"X":1}
                    // throws and the whole push returns false.
                    requestHeader.put((String)key, (String)headerMap.get(key));
                }
            }
            Map<String,String> parametersMap = JacksonUtil.getInstance().fromJson(parameters,Map.class);
            Map<String,String> requestParam = new HashMap<>();
            if( parametersMap != null && parametersMap.size() > 0) {
                for(String key : parametersMap.keySet()) {
                    requestParam.put(key, parametersMap.get(key));
                }
            }
            // The body is read as a String; a body stored as a JSON object or number fails that
            // cast and the method returns false.
            String requestBody = requestMap.get("requestBody");
            String responseBody = ownAccessRecord.getRepData();
            // No response headers are kept, so this map is always empty.
            Map<String,String> responseHeader = new HashMap<>();
            accessContent.setRequestBody(requestBody);
            accessContent.setRequestHeader(requestHeader);
            accessContent.setRequestParam(requestParam);
            accessContent.setResponseBody(responseBody);
            accessContent.setResponseHeader(responseHeader);
            String requestTime = requestMap.get("requestTime");
            if( StringUtils.isNotBlank(requestTime)) {
                // Removes spaces, dashes, colons and dots, so a time in the form yyyy-MM-dd
                // HH:mm:ss.SSS becomes the 17 digits yyyyMMddHHmmssSSS.
                requestTime = requestTime.replace(" ","").replace("-","").replace(":","").replace(".","");
            }
            AccessRecord record = AccessRecord.builder()
                    .id(id)
                    .costTime(costTime)
                    .requestTime(requestTime)
                    .clientProjectId( clientProjectId)
                    .requestMethod( requestMethod)
                    .serverProjectId(serverProjectId)
                    .apiId(apiId)
                    .action(action)
                    .contentId(contentId)
                    .traceId( traceId )
                    .status(status)
                    .sourceIp(sourceIp)
                    .reqDataLen(reqDataLen)
                    .repDataLen( repDataLen)
                    .accessContent( accessContent )
                    .serialNo( serialNo )
                    .build();
             // Only a record that got this far is pushed, so true always means the cache received
             // it.
             AccessRecordCache.pushRecord(record);
             return true;
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
            return false;
        }


    }
    /**
     * A null or missing value gives "", and other values go through String.valueOf; a missing
     * header or parameters key therefore reaches fromJson as "".
     */
    private String getMapValue(Map map,String key){
        return map.get(key) == null ? "" : String.valueOf(map.get(key));
    }

}
