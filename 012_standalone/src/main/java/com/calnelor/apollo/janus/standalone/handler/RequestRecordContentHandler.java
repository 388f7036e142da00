/*
 * Turns a flat map of request and response fields into an OwnAccessRecord, then routes it by
 * protocol. TCP records go straight to RequestRecordHandler. All other records wait in a bounded
 * in-memory queue that a background thread, started by startTask, drains in batches of up to five.
 * Each batch is serialized to JSON as one blob and stored either as a disk file or as a row in a
 * per-day t_content_ table. The returned key is stamped on every record in the batch before it is
 * forwarded to RequestRecordHandler and to ThirdAccessRecordService, and stopTask flushes whatever
 * is left in the queue as a final batch.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.apollo.janus.standalone.entity.Content;
import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.enums.ProtocolEnum;
import com.calnelor.apollo.janus.standalone.mapper.ContentMapper;
import com.calnelor.apollo.janus.standalone.service.DiskFileDataService;
import com.calnelor.apollo.janus.standalone.service.ThirdAccessRecordService;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RequestRecordContentHandler implements IStandaloneTask {

    private static final Logger log = LoggerFactory.getLogger(RequestRecordContentHandler.class);

    /**
     * When true, batch content goes to DiskFileDataService instead of the per-day content table;
     * it is false when the property is absent.
     */
    @Value("${data.store.diskFileOpen:false}")
    private boolean diskFileOpen;
    @Autowired
    RequestRecordHandler requestRecordHandler;
    @Autowired
    ContentMapper        contentMapper;
    @Autowired
    DiskFileDataService  diskFileDataService;
    @Autowired
    ThirdAccessRecordService thirdAccessRecordService;

     /**
      * Builds and routes one record and returns false if any step throws. getMapValue turns absent
      * keys into an empty string, which Integer.valueOf and Long.valueOf reject, so a missing
      * responseCode or size field makes the method return false.
      */
     public boolean addRecord(Map<String, String> recordMap) {

        try {
            // The token is dropped only from this logged copy; the original map still supplies it
            // to the stored request data below.
            Map<String, String> loggedMap = new HashMap<>(recordMap);
            loggedMap.remove("accessToken");
            log.info(JacksonUtil.getInstance()
                    .toJson(loggedMap));
            //处理请求报文
            String responseCode = getMapValue(recordMap, "responseCode");

            String ymd = DateUtils.format(new Date(),
                    "yyyyMMdd");
            // The id is the current date as yyyyMMdd followed by SnowflakeIdWorker.getId(), so ids
            // created on the same day share a prefix.
            String id = ymd + SnowflakeIdWorker.getId();
            String createdTime = DateUtils.format(new Date(),
                    "yyyy-MM-dd HH:mm:ss");

            String clientProjectId = getMapValue(recordMap, "projectId");
            String protocol = getMapValue(recordMap,
                    "protocol");
            String serverProjectId = getMapValue(recordMap,
                    "providerNo");
            String apiId = getMapValue(recordMap,
                    "api");
            String action = getMapValue(recordMap,
                    "action");
            String sourceIp = getMapValue(recordMap,
                    "sourceIp");
            String traceId = getMapValue(recordMap,
                    "traceId");
            String serialNo = getMapValue(recordMap,
                    "serialNo");
            // For TCP the business number replaces the serial number, both on the record and in
            // the stored request map.
            if (StringUtils.isNotBlank(protocol) && protocol.equalsIgnoreCase(ProtocolEnum.TCP.getName())){
                serialNo = getMapValue(recordMap,
                        "businessNo");
            }
            String onlyCheckUrl = getMapValue(recordMap,
                    "onlyCheckUrl");
            String costTime = getMapValue(recordMap,
                    "costTime");
            String responseBody = getMapValue(recordMap,
                    "responseBody");

            String requestBody = getMapValue(recordMap,
                    "requestBody");

            String repDataLen = getMapValue(recordMap,
                    "responseBodySize");
            // These three are read directly, so a missing key stays null rather than becoming an
            // empty string; a null requestTime makes the substring call below throw.
            String uri = recordMap.get("uri");
            String method = recordMap.get("method");
            String requestTime = recordMap.get("requestTime");
            String cookie = getMapValue(recordMap,
                    "cookies");
            String parameters = getMapValue(recordMap,
                    "parameters");
            String header = getMapValue(recordMap,
                    "header");
            String queryString = getMapValue(recordMap,
                    "queryString");
            String accessToken = getMapValue(recordMap,
                    "accessToken");
            Integer repCode = Integer.valueOf(responseCode);
            String succFlag = "0";
            Long requestHeaderSize = Long.valueOf(getMapValue(recordMap,
                    "requestHeaderSize"));
            Long requestParameterSize = Long.valueOf(getMapValue(recordMap,
                    "requestParameterSize"));
            Long requestCookieSize = Long.valueOf(getMapValue(recordMap,
                    "requestCookieSize"));
            Long requestBodySize = Long.valueOf(getMapValue(recordMap,
                    "requestBodySize"));

            //请求报文的总长度
            Long reqDataLen = requestHeaderSize + requestParameterSize + requestCookieSize + requestBodySize;

            // Only the exact code 200 counts as success; 201 or 304 leave the flag at 0.
            if (responseCode.equalsIgnoreCase("200")) {
                succFlag = "1";
            }

            OwnAccessRecord accessRecord = new OwnAccessRecord();
            accessRecord.setId(id);
            accessRecord.setClientProjectId(clientProjectId);
            accessRecord.setServerProjectId(serverProjectId);
            accessRecord.setApiId(apiId);
            accessRecord.setAction(action);
            accessRecord.setSuccFlag(succFlag);
            accessRecord.setSourceIp(sourceIp);
            accessRecord.setRepCode(repCode);
            accessRecord.setTraceId(traceId);
            accessRecord.setCreatedTime(createdTime);
            accessRecord.setSerialNo(serialNo);
            accessRecord.setCostTime(Long.valueOf(costTime));
            accessRecord.setRepDataLen(Long.valueOf(repDataLen));
            accessRecord.setRepData(responseBody);
            accessRecord.setReqDataLen(reqDataLen);
            // Only the first 19 characters of requestTime go on the record, while the full value
            // goes into the request map; a shorter string throws and the method returns false.
            accessRecord.setRequestTime(requestTime.substring(0,
                    19));
            accessRecord.setProtocol(protocol);
            // Request-side details are bundled into one JSON string stored as reqData, whereas the
            // response body is kept directly as repData.
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("requestBody",
                    requestBody);
            requestMap.put("cookies",
                    cookie);
            requestMap.put("parameters",
                    parameters);
            requestMap.put("header",
                    header);
            requestMap.put("uri",
                    uri);
            requestMap.put("method",
                    method);
            requestMap.put("queryString",
                    queryString);
            requestMap.put("serialNo",
                    serialNo);
            requestMap.put("onlyCheckUrl",
                    onlyCheckUrl);
            requestMap.put("accessToken",
                    accessToken);
            requestMap.put("requestTime",
                    requestTime);

            accessRecord.setRequestMethod(method);
            accessRecord.setReqData(JacksonUtil.getInstance()
                    .toJson(requestMap));

            // TCP records skip the content store and get no oss key here; other records get an
            // empty key that doSave later overwrites with the batch key.
            if (StringUtils.isNotBlank(protocol) && protocol.equalsIgnoreCase(ProtocolEnum.TCP.getName())){
                requestRecordHandler.addRecord(accessRecord);
            }else{
                accessRecord.setOssKey("");
                add(accessRecord);
            }

        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
            return false;
        }
        return true;
    }

    /**
     * Returns an empty string for absent or null values, so missing numeric fields fail in parsing
     * with NumberFormatException rather than with a NullPointerException.
     */
    private String getMapValue(Map map,
                               String key) {
        return map.get(key) == null ? "" : String.valueOf(map.get(key));
    }

    /**
     * This is the largest batch taken from the queue per save, and also the backlog above which
     * the worker skips its one-second pause.
     */
    protected int getMaxSaveCount() {
        return 5;
    }

    protected String getThreadName() {
        return "RequestRecordContentHandler";
    }

    /**
     * Stores the batch's JSON once and gives every record the same key, so one content entry
     * covers the whole batch. If storage or forwarding throws, the error is logged and any records
     * not yet forwarded are dropped, not requeued.
     */
    void doSave(List recordList) {
        if (CollectionUtils.isNotEmpty(recordList)) {
            try {
                List<OwnAccessRecord> records =  (List<OwnAccessRecord>)recordList;
                String ossKey = "";
                if (diskFileOpen) {
                    ossKey = diskFileDataService.save(JacksonUtil.getInstance()
                            .toJson(records),
                            "t_access_record_");
                } else {
                    String ymd = DateUtils.format(new Date(),
                            "yyyyMMdd");
                    ossKey = ymd + SnowflakeIdWorker.getId();
                    // Content rows go to a per-day table named t_content_ followed by the current
                    // yyyyMMdd date.
                    String tableName = "t_content_" + ymd;
                    Content content = new Content();
                    content.setId(ossKey);
                    content.setContent(JacksonUtil.getInstance()
                            .toJson(records));
                    contentMapper.addSingle(tableName,
                            content);
                }
                for (OwnAccessRecord record: records) {
                    record.setOssKey(ossKey);

                    // Forwarding happens after the key is set, so RequestRecordHandler receives
                    // records that already point to their stored content.
                    requestRecordHandler.addRecord(record);
                    thirdAccessRecordService.pushRecord(record);
                }
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    /**
     * The queue holds at most 10000 records, and add blocks while it is full.
     */
    private static final Integer                 INIT_SIZE = 10000;
    private final BlockingQueue<OwnAccessRecord> records   = new ArrayBlockingQueue<>(
            INIT_SIZE);

    /**
     * Runs on the worker thread until StandaloneTaskUtils.isSpringReady becomes false. With more
     * than five records waiting it saves again without sleeping; otherwise it waits one second
     * first. Either way, each pass drains at most five records.
     */
    private void timeToDoSave() {
        while (StandaloneTaskUtils.isSpringReady) {
            try {
                if (records.size() > getMaxSaveCount()) {
                    log.info("==================recordsSaveCount==================");
                } else {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        log.error(ErrorUtils.getStackMsg(e));
                    } catch (Exception e) {
                        log.error(ErrorUtils.getStackMsg(e));
                    }
                }
                doSave();
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            } catch (Error e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
    }

    /**
     * Takes up to getMaxSaveCount records without blocking; an empty queue leads to no save.
     */
    private void doSave() {
        List<OwnAccessRecord> recordList = new ArrayList<>();
        records.drainTo(recordList,
                getMaxSaveCount());
        if (CollectionUtils.isNotEmpty(recordList)) {
            doSave(recordList);
        }
    }

    /**
     * Logs an error once remaining capacity falls below a quarter of the queue, 10000 / 4 = 2500
     * free slots, i.e. more than 7500 queued records. put then waits for space, so callers slow
     * down when the worker falls behind.
     */
    protected void add(OwnAccessRecord element) {
        if (records.remainingCapacity() < 1 * INIT_SIZE / 4) {
            String errorMess = "消息批量插入接收缓存积压数:" + records.remainingCapacity() + ",超过阈值:"
                    + 1 * INIT_SIZE / 4 + "\n";
            log.error(errorMess);
        }
        try {
            records.put(element);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains everything still queued into a single batch, so this final content entry may hold
     * more than five records.
     */
    @Override
    public void stopTask() {
        try {
            log.info("stopTask");
            if (CollectionUtils.isNotEmpty(records)) {
                List<OwnAccessRecord> recordList = new ArrayList<>();
                records.drainTo(recordList,
                        records.size());
                if (CollectionUtils.isNotEmpty(recordList)) {
                    doSave(recordList);
                }
            }
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (Error e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
    }

    /**
     * Starts one worker thread, named by getThreadName, that runs timeToDoSave.
     */
    @Override
    public void startTask() {
        log.info("startTask");
        new Thread(this::timeToDoSave,
                getThreadName()).start();
    }

    /**
     * This handler reports order 2 for both start and stop, while RequestRecordHandler, which
     * receives its records, reports 4.
     */
    @Override
    public int startOrder() {
        return 2;
    }

    @Override
    public int stopOrder() {
        return 2;
    }
}
