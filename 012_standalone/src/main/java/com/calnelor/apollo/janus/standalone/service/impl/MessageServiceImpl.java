/*
 * Accepts, stores and routes gateway messages between projects, and serves paged and
 * single-message reads from day-partitioned tables named t_message_yyyyMMdd. Publishing runs
 * pubMessage, then pubMessageBefore for header checks, then doPubMessage. doPubMessage calls
 * validate, which resolves the project, assigns ids, persists content and applies the per-project
 * rate limit, and then dispatches the message to local subscriber queues and, when configured, to
 * the cloud path. subMessage and ackMessage serve the pull and acknowledge side.
 * handleCloundMessage fans inbound cloud events out to the base project's subscribers. All paths
 * share the static ProjectConfigCache maps, LocalExpireCache and rateLimiterMap, and each HTTP
 * path writes a request record through addRecord in its finally block.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.util.concurrent.RateLimiter;
import com.calnelor.apollo.core.utils.DateFormatUtil;
import com.calnelor.apollo.janus.standalone.cache.LocalExpireCache;
import com.calnelor.apollo.janus.standalone.cache.MessageCache;
import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectAuthApiDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.dto.QueryPage;
import com.calnelor.apollo.janus.standalone.entity.Content;
import com.calnelor.apollo.janus.standalone.entity.LogQueryDownRecord;
import com.calnelor.apollo.janus.standalone.entity.LogQueryTask;
import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.entity.MessageNeedPush;
import com.calnelor.apollo.janus.standalone.entity.ProjectApiInfo;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.apollo.janus.standalone.entity.SystemInfo;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.enums.MessageTraceStatusEnum;
import com.calnelor.apollo.janus.standalone.enums.ProtocolEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.handler.MessageInsertContentHandler;
import com.calnelor.apollo.janus.standalone.handler.MessageNeedPushInsertHandler;
import com.calnelor.apollo.janus.standalone.handler.MessageTraceInsertHandler;
import com.calnelor.apollo.janus.standalone.handler.RequestRecordContentHandler;
import com.calnelor.apollo.janus.standalone.mapper.ContentMapper;
import com.calnelor.apollo.janus.standalone.mapper.LogQueryDownRecordMapper;
import com.calnelor.apollo.janus.standalone.mapper.LogQueryTaskMapper;
import com.calnelor.apollo.janus.standalone.mapper.MessageMapper;
import com.calnelor.apollo.janus.standalone.model.RabbitMqConsumer;
import com.calnelor.apollo.janus.standalone.model.RabbitMqProducer;
import com.calnelor.apollo.janus.standalone.service.DiskFileDataService;
import com.calnelor.apollo.janus.standalone.service.IMessageNeedPushService;
import com.calnelor.apollo.janus.standalone.service.IMessageOverstockStaticsService;
import com.calnelor.apollo.janus.standalone.service.IMessageService;
import com.calnelor.apollo.janus.standalone.service.IMessageTraceService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.apollo.janus.standalone.utils.RequestUtils;
import com.calnelor.apollo.janus.standalone.utils.SliceUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.event.SealedMessageEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 业务实现类
 * </p>
 *
 */
@Service
public class MessageServiceImpl extends ServiceImpl<MessageMapper, Message> implements IMessageService {

    private static final Logger log = LoggerFactory.getLogger(MessageServiceImpl.class);
    /**
     * Key under which validate stores the resolved ProjectDto in the per-request cacheMap;
     * dispatchLocalSubMessage reads it back from there, so validate must run first.
     */
    public static final String PROJECT_DTO = "projectDto";

    @Autowired
    private MessageMapper messageMapper;

    @Autowired
    private ContentMapper contentMapper;

    @Autowired
    DiskFileDataService diskFileDataService;

    @Autowired
    MessageInsertContentHandler messageInsertContentHandler;

    @Autowired
    MessageTraceInsertHandler messageTraceInsertHandler;

    @Autowired
    IMessageTraceService messageTraceService;

    @Autowired
    RequestRecordContentHandler requestRecordContentHandler;

    @Autowired
    MessageNeedPushInsertHandler messageNeedPushInsertHandler;

    @Autowired
    IMessageOverstockStaticsService messageOverstockStaticsService;

    @Autowired
    IMessageNeedPushService mssageNeedPushService;

    @Autowired
    MCFactoryUtils mCFactoryUtils;

    @Autowired
    MessageCache messageCache;

    @Autowired
    LogQueryTaskMapper logQueryTaskMapper;

    @Autowired
    LogQueryDownRecordMapper logQueryDownRecordMapper;

    @Autowired
    private JanusUploader monitorUploader;

    /**
     * Exclusive upper bound on a subscriber's MQ backlog. When the backlog is at or above it, or
     * the DB backlog reaches its own threshold, the message becomes a need-push row instead of a
     * queue send. Defaults to 20000.
     */
    @Value("${message-cache.overstock-limit-size:20000}")
    private Integer overstockLimitSize;

    /**
     * When false, validateLimiter returns at once and no request is throttled.
     */
    @Value("${gateway.limit-qps.enabled:false}")
    private boolean limitQpsEnabled;

    /**
     * Permits per second for each project's limiter; any value outside 1..50 is reset to 20 the
     * first time a limiter is created.
     */
    @Value("${gateway.limit-qps.size:20}")
    private Integer limitQpsSize;

    /**
     * One Guava RateLimiter per project id, created lazily and kept for the life of the bean;
     * publishing and RabbitMQ polling draw from the same limiter for a project.
     */
    private final Map<String, RateLimiter> rateLimiterMap = new ConcurrentHashMap<>();

    /**
     * A property key rather than a prefix value: the value stored under this key in message
     * properties is the prefix stripped from pubCode and eventType.
     */
    private static final String QUEUE_PREFIX = "xplat.aws.sqs.receiver.queueName.prefix";


    /**
     * When true, subMessage answers only from messageCache and never polls RabbitMQ, even if the
     * cache is empty.
     */
    @Value("${message-cache.enable:false}")
    private boolean messageCacheEnable;

    /**
     * Groups messages by the day table derived from each id and issues one batch insert per table,
     * so every id must begin with an eight-character yyyyMMdd day.
     */
    @Override
    public void addBatch(List<Message> messages) {
        // Null or empty input returns without any database call.
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        // The groups are held in a HashMap, so tables are inserted in no fixed order.
        Map<String, List<Message>> messageMap = messages.stream().collect(Collectors.groupingBy(d -> fetchGroupKey(d)));
        for (Map.Entry<String, List<Message>> entry : messageMap.entrySet()) {
            String tableName = entry.getKey();
            List<Message> list = entry.getValue();
            messageMapper.addBatch(tableName, list);
        }

    }

    /**
     * 分页查询
     *
     * @param query
     * @return
     */
    @Override
    public PageUtils queryPage(QMessagePageDTO query) {
        // Filled day by day from the sliced tables; stays empty when the range holds no rows.
        List<Message> messageList = new ArrayList<>();
        // currDay sets the default start, and it marks today's table, whose count is never cached.
        String currDay = DateFormatUtil.formatDate(new Date(), "yyyy-MM-dd");
        String currDayTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        // A missing start defaults to midnight today, and a missing end defaults to now.
        if (StringUtils.isEmpty(query.getStart())) {
            query.setStart(currDay + " 00:00:00");
        }
        if (StringUtils.isEmpty(query.getEnd())) {
            query.setEnd(currDayTime);
        }

        // These are plain string comparisons, so they order correctly only when both values use
        // the zero-padded yyyy-MM-dd HH:mm:ss form.
        if (query.getStart().compareTo(query.getEnd()) > 0) {
            throw new BusinessException(500, "开始时间不能大于结束时间");
        }
        // Start and end are both clamped to the current time, so a future range collapses to now.
        if (query.getStart().compareTo(currDayTime) > 0) {
            query.setStart(currDayTime);
        }
        if (query.getEnd().compareTo(currDayTime) > 0) {
            query.setEnd(currDayTime);
        }
        // Only the first ten characters, the date, choose the tables. The range is widened to
        // whole days, so the times of day never remove a table from the list.
        Date startDate = DateUtils.stringToDate(query.getStart().substring(0, 10) + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
        Date endDate = DateUtils.stringToDate(query.getEnd().substring(0, 10) + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
        List<String> days = new ArrayList<>();
        // Adds one yyyyMMdd entry per day, both ends included; for example, a start on day D and
        // an end on day D+2 give three entries.
        for (; !startDate.after(endDate); startDate = DateUtils.addDateDays(startDate, 1)) {
            String day = DateUtils.format(startDate, "yyyyMMdd");
            days.add(day);
        }
        String tableName = "t_message";
        // Sorted ascending by day string, so totals and slices run from the oldest day to the
        // newest.
        Map<String, Integer> totalMap = new TreeMap<>((o1, o2) -> {
            return o1.compareTo(o2);
        });
        String key = query.getKey();
        Integer totalData = 0;
        for (String day : days) {
            // The cache key joins table, day, key and ignoreTime with "@@"; the count for that
            // combination is reused from LocalExpireCache when present.
            String tableDayKey = tableName + "@@" + day + "@@" + key + "@@" + query.getIgnoreTime();
            Integer total = (Integer) LocalExpireCache.get(tableDayKey);
            if (total == null) {
                try {
                    String queryTableName = tableName + "_" + day;
                    // Any failure while counting a day's table is logged, and that day counts as
                    // zero rather than failing the whole query.
                    total = messageMapper.queryCount(queryTableName, query);
                    // Past days are cached for 3*24*60*60*1000 = 259,200,000 ms (three days),
                    // while today's count is recomputed on every call.
                    if (!currDay.replace("-", "").equals(day)) {
                        LocalExpireCache.set(tableDayKey, total, 3 * 24 * 60 * 60 * 1000L);
                    }
                } catch (Exception e) {
                    log.error(ErrorUtils.getStackMsg(e));
                    total = 0;
                }
            }

            totalData = totalData + total;
            totalMap.put(day, total);
        }
        // A limit that is null or above 50 becomes 10, not 50; a page that is null or below 1
        // becomes 1.
        Integer limit = query.getLimit();
        Integer page = query.getPage();
        if (limit == null || limit > 50) {
            limit = 10;
        }
        if (page == null || page < 1) {
            page = 1;
        }
        // With no rows in any day, returns at once without slicing or querying pages.
        if (totalData == 0) {
            return new PageUtils(messageList, 0, limit, page);
        }
        // SliceUtils maps each day table that contributes to the requested page onto the QueryPage
        // handed to that table's page query.
        Map<String, QueryPage> result = SliceUtils.slice(totalMap, page, limit);
        if (result == null || result.size() == 0) {
            return new PageUtils(messageList, totalData, limit, page);
        }
        // Rows are appended in the iteration order of the slice result, one mapper query per day.
        for (Map.Entry<String, QueryPage> entry : result.entrySet()) {
            String day = entry.getKey();
            QueryPage queryPage = entry.getValue();
            String queryTableName = tableName + "_" + day;
            List<Message> messages = messageMapper.queryPage(queryTableName, query, queryPage);
            messageList.addAll(messages);
        }
        // The total is the sum over every day in range, not just the days that were sliced.
        return new PageUtils(messageList, totalData, limit, page);
    }

    @Override
    public Message queryMessageContent(String messageId) {
        // LocalExpireCache holds either a Message or the marker string "nodata". A String hit
        // means a recent lookup found nothing, so null is returned without touching the database.
        Object obj = LocalExpireCache.get(messageId);
        if (obj != null) {
            if (obj instanceof String) {
                return null;
            }
            return (Message) obj;
        }
        // The first eight characters of the id name the day, which selects both the t_message_
        // table and the t_content_ table.
        String day = messageId.substring(0, 8);
        String tableName = "t_message_" + day;
        Message message = messageMapper.queryMessageById(tableName, messageId);
        if (message != null && message.getOssKey() != null) {
            String ossKey = message.getOssKey();
            String ossValue = "";
            // An ossKey longer than 30 characters is loaded through diskFileDataService; a shorter
            // one is a row id in the same day's t_content_ table.
            if (ossKey.length() > 30) {
                ossValue = diskFileDataService.loadByOssKey(ossKey);
            } else {
                String contentTableName = "t_content_" + day;
                Content content = contentMapper.queryContentById(contentTableName, ossKey);
                if (content != null) {
                    ossValue = content.getContent();
                }
            }
            // Missing content is remembered as "nodata" for 300000 ms (five minutes) to spare
            // repeated lookups.
            if (StringUtils.isEmpty(ossValue)) {
                LocalExpireCache.set(messageId, "nodata", 300000L);
                return null;
            }
            try {
                // The stored content is a JSON array of messages. Each element is cached under its
                // own id for five minutes, so later lookups of sibling ids from the same batch
                // skip the database. The element whose id matches is returned, or null if none
                // matches.
                List<Message> requestMessages = JacksonUtil.getInstance().fromJsonToList(ossValue, Message.class);
                if (CollectionUtils.isNotEmpty(requestMessages)) {
                    Message messagewithContent = null;
                    for (Message temp : requestMessages) {
                        String id = temp.getId();
                        LocalExpireCache.set(id, temp, 300000L);
                        if (id.equals(messageId)) {
                            messagewithContent = temp;
                        }
                    }
                    return messagewithContent;
                }
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
            }
            LocalExpireCache.set(messageId, "nodata", 300000L);
            return null;
        }
        // Reached when no row exists or the row has no ossKey.
        LocalExpireCache.set(messageId, "nodata", 300000L);
        return null;
    }


    /**
     * Builds "t_message_" plus the first eight characters of the id, the same rule
     * queryMessageContent uses and the prefix validate writes into each msgId.
     */
    private String fetchGroupKey(Message d) {
        String msgId = d.getId();
        String ymd = msgId.substring(0, 8);
        String tableName = "t_message_" + ymd;
        return tableName;
    }

    /**
     * Expects clientFlags, requestBody and pubCode in recordMap. Adds providerNo, and for
     * non-heartbeat messages also businessNo, transNo and the client msgId. Leaves projectDto and
     * requestMessage in cacheMap for the dispatch steps. Throws BusinessException with an HTTP
     * status code on every rejection.
     */
    private void validate(Map<String, String> recordMap, Map<String, Object> cacheMap) throws IOException {
        String clientFlags = recordMap.get("clientFlags");
        // The flags arrive already stripped of "jcf-", or as an empty string, from
        // pubMessageBefore; an unknown value gives 403.
        ProjectDto projectDto = ProjectConfigCache.projectCodeCache.get(clientFlags);
        if (projectDto == null) {
            throw new BusinessException(HttpStatus.FORBIDDEN.value(), "项目信息不存在！");
        }
        String projectId = projectDto.getId();
        recordMap.put("providerNo", projectId);

        cacheMap.put(PROJECT_DTO, projectDto);
        String body = recordMap.get("requestBody");
        String pubCode = recordMap.get("pubCode");

        // The cap of 1024*1024 = 1,048,576 counts String characters, not bytes; it applies to the
        // raw body and again to the content field.
        if (body == null || org.apache.commons.lang3.StringUtils.isEmpty(body) || body.length() > 1024 * 1024) {
            throw new BusinessException(HttpStatus.BAD_REQUEST.value(), "消息体不能为空并且大小不能超过 1M");
        }
        RequestMessage requestMessage = JacksonUtil.getInstance().fromJson(body, RequestMessage.class);
        String content = requestMessage.getContent();
        if (requestMessage == null || org.apache.commons.lang3.StringUtils.isEmpty(content) || content.length() > 1024 * 1024) {
            throw new BusinessException(HttpStatus.BAD_REQUEST.value(), "消息体不能为空并且大小不能超过 1M");
        }

        // A heartbeat stores the parsed SystemInfo on the cached ProjectDto and skips id
        // assignment and content persistence; addRecord also skips heartbeats.
        if (pubCode.equals("heart-beat-task")) {
            SystemInfo systemInfo = JacksonUtil.getInstance().fromJson(content, SystemInfo.class);
            projectDto.setSystemInfo(systemInfo);
            log.info("heart-beat-task :projectId: {},content: {}", projectId, content);
        } else {
            Map<String, String> properties = requestMessage.getProperties();
            Map<String, String> innerProps = requestMessage.getInnerProps();

            if (properties == null) {
                throw new BusinessException(HttpStatus.BAD_REQUEST.value(), "businessNo不能为空!");
            }
            // Example: a prefix value of "p-" turns pubCode "p-orders" into "orders". The stripped
            // code is written back to recordMap, so dispatch and addRecord see it. replaceFirst
            // reads the prefix as a regular expression.
            if (properties.get(QUEUE_PREFIX) != null) {
                String prefix = properties.get(QUEUE_PREFIX);
                if (pubCode.startsWith(prefix)) {
                    pubCode = pubCode.replaceFirst(prefix, "");
                    recordMap.put("pubCode", pubCode);
                }
            }

            // The gateway id is the day as yyyyMMdd followed by a snowflake id, so fetchGroupKey
            // and queryMessageContent can locate its day table.
            String ymd = DateUtils.format(new Date(), "yyyyMMdd");
            String msgId = ymd + SnowflakeIdWorker.getId();

            // innerProps carry the gateway-assigned msgId, whereas recordMap's msgId, which
            // doPubMessage returns, is the client's own properties msgId.
            innerProps.put("msgId", msgId);
            innerProps.put("pubCode", pubCode);
            innerProps.put("provideCode", projectDto.getCode());
            innerProps.put("providerNo", projectDto.getId());
            recordMap.put("msgId", properties.get("msgId"));
            String createdTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            requestMessage.setCreatedTime(createdTime);

            // businessNo is mandatory, and transNo falls back to businessNo when the client omits
            // it.
            if (!properties.containsKey("businessNo")) {
                throw new BusinessException(HttpStatus.BAD_REQUEST.value(), "businessNo不能为空!");
            }
            innerProps.put("businessNo", properties.get("businessNo"));
            if (!properties.containsKey("transNo")) {
                innerProps.put("transNo", properties.get("businessNo"));
            } else {
                innerProps.put("transNo", properties.get("transNo"));
            }
            // Content is handed to the insert handler before the business numbers are copied into
            // recordMap.
            messageInsertContentHandler.add(requestMessage);
            recordMap.put("businessNo", innerProps.get("businessNo"));
            recordMap.put("transNo", innerProps.get("transNo"));
        }
        // Both branches store requestMessage. The rate limit is checked last, after
        // messageInsertContentHandler has already received a non-heartbeat message.
        cacheMap.put("requestMessage", requestMessage);
        validateLimiter(projectId);
    }

    /**
     * Non-blocking: tryAcquire either takes a permit at once or the call throws 403. With size 20,
     * each project gets about 20 accepted calls per second.
     */
    private void validateLimiter(String projectId) {
        if (limitQpsEnabled) {
            if (!rateLimiterMap.containsKey(projectId)) {
                // The reset writes back to the field, so the error message below also reports the
                // corrected value.
                if (limitQpsSize < 1 || limitQpsSize > 50) {
                    limitQpsSize = 20;
                }
                RateLimiter rateLimiter = RateLimiter.create(limitQpsSize);
                rateLimiterMap.put(projectId, rateLimiter);
            }
            RateLimiter rateLimiter = rateLimiterMap.get(projectId);
            boolean acquire = rateLimiter.tryAcquire();
            if (!acquire) {
                throw new BusinessException(HttpStatus.FORBIDDEN.value(), "per second max requests limit is :" + limitQpsSize);
            }
        }
    }

    /**
     * 消息发布,支持消息分发
     *
     * @param httpRequest
     * @return
     */
    @Override
    public Result pubMessage(HttpServletRequest httpRequest) {


        // recordMap carries the request data through both stages. A failure in pubMessageBefore
        // returns before doPubMessage, so those rejections never reach addRecord.
        Map<String, String> recordMap = new HashMap<>();
        Result e = pubMessageBefore(httpRequest, recordMap);
        if(e != null){
            return e;
        }
        return doPubMessage(recordMap);

    }

    /**
     * Returns null when the request may proceed, or a ready Result describing the rejection; it
     * never throws.
     */
    private Result pubMessageBefore(HttpServletRequest httpRequest,Map<String, String> recordMap){
        try {

            Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
            // A null or empty project cache is rejected with 403 while project configuration is
            // not yet loaded.
            if (projectCodeCache == null || projectCodeCache.size() == 0) {
                throw new BusinessException(HttpStatus.FORBIDDEN.value(), "属地集成平台服务器正在启动，请稍后再试！");
            }


            // startTime is stored first because addRecord computes costTime from it.
            long startTime = System.currentTimeMillis();
            recordMap.put("startTime", startTime + "");
            String clientFlags = httpRequest.getHeader("clientFlags");
            if (org.apache.commons.lang3.StringUtils.isBlank(clientFlags)) {
                throw new BusinessException(HttpStatus.FORBIDDEN.value(), "http请求中 clientFlags不能为空！");
            }
            // Only flags starting with "jcf-" keep their remainder; any other value becomes an
            // empty string, and validate then looks that empty key up.
            if (clientFlags.startsWith("jcf-")) {
                clientFlags = clientFlags.replaceFirst("jcf-", "");
            } else {
                clientFlags = "";
            }
            recordMap.put("clientFlags", clientFlags);
            recordMap.put("protocol", ProtocolEnum.TCP.getName());

            // The header takes precedence; the request parameter is consulted only when the header
            // is blank.
            String pubCode = httpRequest.getHeader("pubCode");
            if (org.apache.commons.lang3.StringUtils.isBlank(pubCode)) {
                pubCode = httpRequest.getParameter("pubCode");
            }
            if (org.apache.commons.lang3.StringUtils.isBlank(pubCode)) {
                throw new BusinessException(HttpStatus.FORBIDDEN.value(), "pubCode不能为空！");
            }
            recordMap.put("pubCode", pubCode);
            RequestUtils.httpRequestConvertToRecordMap(httpRequest, recordMap);
        } catch (BusinessException e) {
            log.error("request: {} ,BusinessException error: {} ", JacksonUtil.getInstance().toJson(recordMap), ErrorUtils.getStackMsg(e));
            return new Result<String>(e.getCode(), e.getMessage());
        } catch (Exception e) {
            log.error("request: {} ,Exception error: {} ", JacksonUtil.getInstance().toJson(recordMap), ErrorUtils.getStackMsg(e));
            return Result.serverError("redirect error! ");
        }

        return null;

    }



    /**
     * Can be called directly with a prepared recordMap. Without startTime, addRecord's parse fails
     * and is only logged, so no record is written.
     */
    @Override
    public Result doPubMessage(Map<String, String> recordMap){

        try {


            Map<String, Object> cacheMap = new HashMap<>();
            validate(recordMap, cacheMap);
            RequestMessage request = (RequestMessage) cacheMap.get("requestMessage");
            // The returned id is the client's properties msgId and may be null, which yields a
            // responseBodySize of 0.
            String msgId = (String) request.getProperties().get("msgId");

            String pubCode = recordMap.get("pubCode");
            // A logQueryCmd publish is not dispatched. Its content goes to the monitor uploader
            // under the serial key suffixed with ":FINISHED:" and a fresh snowflake id, for
            // example "k1:FINISHED:<id>".
            if (pubCode.equals("logQueryCmd")) {
                String sourceType = (String) request.getProperties().get("sourceType");
                String cmdSerialKey = (String) request.getProperties().get("cmdSerialKey");
                //cmdSerialKey + 命令执行状态 + 唯一id
                cmdSerialKey = cmdSerialKey + ":" + JanusInternalCmdTaskStatusEnum.FINISHED.name() + ":" + SnowflakeIdWorker.getId();
                monitorUploader.sendJanusCmdResult(sourceType, cmdSerialKey, request.getContent());

            }else{
                // Local dispatch runs first, and an exception there skips the cloud step;
                // dispatchCloundMessage catches its own errors.
                dispatchLocalSubMessage(recordMap, request, cacheMap);
                dispatchCloundMessage(recordMap, request);
            }

            recordMap.put("responseCode", "200");
            recordMap.put("responseBody", msgId);
            recordMap.put("responseBodySize", String.valueOf((msgId == null ? 0 : msgId.length())));
            return Result.ok(msgId);

        } catch (BusinessException e) {
            ErrorUtils.putErrorToMap(e, recordMap);
            return new Result<String>(e.getCode(), e.getMessage());
        } catch (Exception e) {
            ErrorUtils.putErrorToMap(e, recordMap);
            return Result.serverError("redirect error! ");
        } finally {
            // Runs on success and on failure, so every validated publish is recorded with its
            // response or error.
            addRecord(recordMap);
        }
    }

    private void dispatchCloundMessage(Map<String, String> recordMap, RequestMessage request) {
        try {
            Map<String, String> properties = request.getProperties();
            if (properties == null || !properties.containsKey("eventType")) {
                return;
            }

            String eventType = properties.get("eventType");
            if (org.apache.commons.lang3.StringUtils.isBlank(eventType)) {
                return;
            }

            // Strips the same queue prefix as validate; for example, "p-" turns eventType
            // "p-created" into "created".
            if (properties.get(QUEUE_PREFIX) != null) {
                String prefix = properties.get(QUEUE_PREFIX);
                if (eventType.startsWith(prefix)) {
                    eventType = eventType.replaceFirst(prefix, "");
                }
            }

            String projectId = recordMap.get("providerNo");
            if (org.apache.commons.lang3.StringUtils.isBlank(projectId)) {
                return;
            }
            String baseProjectId = ProjectConfigCache.projectId;

            if (org.apache.commons.lang3.StringUtils.isBlank(baseProjectId)) {
                return;
            }

            ProjectDto baseProjectDto = ProjectConfigCache.projectCache.get(baseProjectId);
            if (baseProjectDto == null) {
                return;
            }
            ProjectDto projectDto = ProjectConfigCache.projectCache.get(projectId);
            if (projectDto == null) {
                return;
            }


            Map<String, ProjectApiInfo> base_api_tcp = baseProjectDto.getApi_all_cache();
            Map<String, ProjectApiInfo> api_tcp = projectDto.getApi_all_cache();
            String tcpRequestPathKey = "TCP@@" + eventType;
            if (api_tcp == null || base_api_tcp == null || api_tcp.get(tcpRequestPathKey) == null || base_api_tcp.get(tcpRequestPathKey) == null) {
                return;
            }

            ProjectApiInfo projectAuthApi = api_tcp.get(tcpRequestPathKey);
            ProjectApiInfo baseProjectAuthApi = base_api_tcp.get(tcpRequestPathKey);
            if (!(projectAuthApi.getRequestPath().equals(baseProjectAuthApi.getRequestPath()) && projectAuthApi.getName().equals(baseProjectAuthApi.getName()))) {
                return;
            }

            mCFactoryUtils.dispatchCloundMessage(request, properties, eventType, baseProjectDto, projectDto);


        } catch (Exception e) {
            log.error("dispatchCloundMessage failed ,error:{}", ErrorUtils.getStackMsg(e));
        }
    }

    /**
     * Records the API id for pubCode, which an eventType API overrides when one exists.
     * Subscribers are looked up by pubCode, falling back to eventType. Each subscriber is sent
     * through the sending project's RabbitMQ producer.
     */
    private void dispatchLocalSubMessage(Map<String, String> recordMap, RequestMessage request, Map<String, Object> cacheMap) throws IllegalAccessException, InvocationTargetException {
        ProjectDto projectDto = (ProjectDto) cacheMap.get(PROJECT_DTO);
        String pubCode = recordMap.get("pubCode");
        // subProjectCode comes from recordMap; when set, only the subscriber with that project
        // code receives the message.
        String subProjectCode = recordMap.get("subProjectCode");
        String projectId = recordMap.get("providerNo");

        Map<String, Set<ProjectAuthApiDto>> subKeyMap = projectDto.getSubKeyMap();
        Map<String, ProjectApiInfo> api_tcp = projectDto.getApi_all_cache();

        String tcpRequestPathKey = "TCP@@" + pubCode;
        ProjectApiInfo projectApi = api_tcp.get(tcpRequestPathKey);
        if (projectApi != null) {
            recordMap.put("api", projectApi.getId());
        }

        String eventType = "";
        Map<String, String> properties = request.getProperties();
        if (properties != null && properties.containsKey("eventType")) {
            eventType = properties.get("eventType");
            if (properties.get(QUEUE_PREFIX) != null) {
                String prefix = properties.get(QUEUE_PREFIX);
                if (eventType.startsWith(prefix)) {
                    eventType = eventType.replaceFirst(prefix, "");
                }
            }

        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(eventType)) {
            tcpRequestPathKey = "TCP@@" + eventType;
            api_tcp = projectDto.getApi_all_cache();
            projectApi = api_tcp.get(tcpRequestPathKey);
            if (projectApi != null) {
                recordMap.put("api", projectApi.getId());
            }
        }

        // A missing subscriber map, no matching subscribers, or a missing producer each end in a
        // log line without an error.
        if (subKeyMap != null && subKeyMap.size() > 0) {
            Set<ProjectAuthApiDto> subs = subKeyMap.get(pubCode);
            if (CollectionUtils.isEmpty(subs) && org.apache.commons.lang3.StringUtils.isNotBlank(eventType)) {
                subs = subKeyMap.get(eventType);
            }
            if (CollectionUtils.isNotEmpty(subs)) {
                RabbitMqProducer rabbitMqProducer = ProjectConfigCache.rabbitMqProducerMap.get(projectId);
                if (rabbitMqProducer == null) {
                    log.error("rabbitMqProducer is null ,无消费者订阅项目[{}]的tcp消息,projectCode :{},pubCode :{} ", projectDto.getName(), projectDto.getCode(), pubCode);
                } else {
                    for (ProjectAuthApiDto sub : subs) {
                        dispatchLocalSubMessageForConsumer(request, subProjectCode, rabbitMqProducer, sub);
                    }
                }
            } else {
                log.info("无消费者订阅项目[{}]的tcp消息,projectCode :{},pubCode :{} ", projectDto.getName(), projectDto.getCode(), pubCode);
            }
        } else {
            log.info("无消费者订阅项目[{}]的tcp消息,projectCode :{} ", projectDto.getName(), projectDto.getCode());
        }
    }

    /**
     * A blank subProjectCode sends to every subscriber. Each subscriber gets its own
     * RequestMessage tagged with its action, API, project id and project code before
     * serialisation.
     */
    private void dispatchLocalSubMessageForConsumer(RequestMessage request, String subProjectCode, RabbitMqProducer rabbitMqProducer, ProjectAuthApiDto sub) throws IllegalAccessException, InvocationTargetException {
        if (StringUtils.isEmpty(subProjectCode) || subProjectCode.equals(sub.getProjectCode())) {
            RequestMessage sendMessage = new RequestMessage();
            BeanUtils.copyProperties(sendMessage, request);
            sendMessage.getInnerProps().put("action", sub.getAction());
            sendMessage.getInnerProps().put("api", sub.getApiId());
            sendMessage.getInnerProps().put("clientProjectId", sub.getProjectId());
            sendMessage.getInnerProps().put("subProjectCode", sub.getProjectCode());
            String msg = JacksonUtil.getInstance().toJson(sendMessage);
            // Backlog counters are kept per subscriber project id, separately for the MQ and for
            // the need-push table.
            Integer overstockSizeTotal = messageOverstockStaticsService.overstockSizeMq(sub.getProjectId());
            Integer overstockSizeDb = messageOverstockStaticsService.overstockSizeDb(sub.getProjectId());
            // Example with the default limit: an MQ backlog of 19999 and a DB backlog of 49 sends
            // to the queue, while a DB backlog of 50 stores a need-push row instead. Either way
            // the counter is incremented and a trace is written.
            if (overstockSizeTotal < overstockLimitSize && overstockSizeDb < 50) {
                String destinationQueueName = ProjectConfigCache.getQueueName(sub.getProjectCode());
                rabbitMqProducer.sendMsg(destinationQueueName, msg);
                messageOverstockStaticsService.increaseMq(sub.getProjectId());
                messageTraceInsertHandler.add(sendMessage, MessageTraceStatusEnum.dlq.getCode());

            } else {
                //积压过多时记入待推送消息
                MessageNeedPush messageNeedPush = new MessageNeedPush();
                messageNeedPush.setClientProjectId(sub.getProjectId());
                // The need-push row refers to the gateway msgId from innerProps, the same id used
                // for content storage.
                String msgId = (String) request.getInnerProps().get("msgId");
                messageNeedPush.setMessageId(msgId);
                messageNeedPushInsertHandler.add(messageNeedPush);
                messageOverstockStaticsService.increaseDb(sub.getProjectId());
                messageTraceInsertHandler.add(sendMessage, MessageTraceStatusEnum.dff.getCode());
            }
        }
    }

    /**
     * Returns at most one message per call for the project named by clientFlags. The order is:
     * log-query command check, then messageCache, then a rate-limited RabbitMQ poll when the cache
     * is disabled. An exception is only recorded, and the call still answers OK with whatever
     * message text it holds.
     */
    @Override
    public Result subMessage(HttpServletRequest httpRequest) {
        Map<String, String> recordMap = new HashMap<>();
        long startTime = System.currentTimeMillis();

        String mesage = "";
        try {


            Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
            // Unlike the publish path, only a null cache is rejected here; an empty map falls
            // through to the project lookup.
            if (projectCodeCache == null) {
                // This return happens inside try, so the finally still calls addRecord; with no
                // pubCode in recordMap yet, addRecord writes nothing.
                return Result.invalidParam("属地集成平台服务器正在启动，请稍后再试！");
            }


            recordMap.put("startTime", startTime + "");
            String clientFlags = httpRequest.getHeader("clientFlags");
            if (org.apache.commons.lang3.StringUtils.isBlank(clientFlags)) {
                return Result.invalidParam("http请求中 clientFlags不能为空！！");
            }

            // Flags without "jcf-" are used as they are, whereas the publish path blanks them.
            if (clientFlags.startsWith("jcf-")) {
                clientFlags = clientFlags.replaceFirst("jcf-", "");
            }
            ProjectDto projectDto = projectCodeCache.get(clientFlags);
            if (projectDto == null) {
                return Result.invalidParam("项目信息不存在！");
            }
            String projectId = projectDto.getId();
            recordMap.put("protocol", ProtocolEnum.TCP.getName());
            recordMap.put("projectId", projectId);
            RequestUtils.httpRequestConvertToRecordMap(httpRequest, recordMap);
            String consumerCode = projectDto.getCode();

            Result<String> result1 = logQueryCmdhHandle(httpRequest, recordMap, consumerCode);
            if(result1 != null){
                return result1;
            }


            RequestMessage pullMessage = messageCache.getOneMessages(consumerCode);
            if (pullMessage != null) {
                mesage = JacksonUtil.getInstance().toJson(pullMessage);
            } else if(!messageCacheEnable) {
                // Only the RabbitMQ poll is rate-limited. A rejection is caught by the generic
                // handler below, so the caller receives OK with an empty message.
                validateLimiter(projectId);
                Map<String, RabbitMqConsumer> rabbitMqConsumerMap = ProjectConfigCache.rabbitMqConsumerMap;
                if (rabbitMqConsumerMap != null && rabbitMqConsumerMap.size() > 0) {
                    RabbitMqConsumer rabbitMqConsumer = rabbitMqConsumerMap.get(projectId);
                    if (rabbitMqConsumer != null) {
                        mesage = rabbitMqConsumer.poll();
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(mesage)) {
                            // The MQ backlog counter drops only when a non-blank message was
                            // actually taken.
                            messageOverstockStaticsService.decreaseMq(projectId);
                        }
                    }
                }
            }

            recordMap.put("responseCode", "200");
            recordMap.put("responseBody", mesage);
            recordMap.put("responseBodySize", String.valueOf((mesage == null ? 0 : mesage.length())));

            if (org.apache.commons.lang3.StringUtils.isBlank(mesage)) {

                return Result.ok(mesage);
            }
            // The message is re-parsed to copy routing fields into the record and to write a dqr
            // trace before a copy is returned.
            RequestMessage request = JacksonUtil.getInstance().fromJson(mesage, RequestMessage.class);
            recordMap.put("api", request.getInnerProps().get("api"));
            recordMap.put("action", request.getInnerProps().get("action"));
            recordMap.put("providerNo", request.getInnerProps().get("providerNo"));
            recordMap.put("businessNo", request.getInnerProps().get("businessNo"));
            recordMap.put("transNo", request.getInnerProps().get("transNo"));

            messageTraceInsertHandler.add(request, MessageTraceStatusEnum.dqr.getCode());

            RequestMessage result = new RequestMessage();
            BeanUtils.copyProperties(result, request);
            return Result.ok(JacksonUtil.getInstance().toJson(result));

        } catch (Exception e) {
            ErrorUtils.putErrorToMap(e, recordMap);
        } finally {
            addRecord(recordMap);
        }
        // Reached only after an exception, returning the raw message text if the poll had already
        // produced one.
        return Result.ok(mesage);
    }

    /**
     * When the logQueryCmd header is "true", answers with this consumer's pending log-query
     * command and stops the pull. Otherwise returns null so subMessage continues.
     */
    private Result<String> logQueryCmdhHandle(HttpServletRequest httpRequest, Map<String, String> recordMap, String consumerCode) {
        String logQueryCmd = httpRequest.getHeader("logQueryCmd");
        if (!StringUtils.isEmpty(logQueryCmd) && "true".equals(logQueryCmd)) {
            String ip = recordMap.get("sourceIp");
            // Without a source IP, the placeholder text is used both for the task lookup and for
            // the download record's address.
            if (StringUtils.isEmpty(ip)) {
                ip = "ip is null";
            }
            List<LogQueryTask> tasks = logQueryTaskMapper.queryTasks(consumerCode,  ip);
            RequestMessage result = new RequestMessage();
            if (CollectionUtils.isEmpty(tasks)) {
                result.setContent("");
                result.getProperties().put("hasTaskCmd", "false");
            } else {
                // Only the first task returned is handed out, and a download record links it to
                // the requesting address.
                LogQueryTask task = tasks.get(0);
                LogQueryDownRecord downRecord = new LogQueryDownRecord();
                String createdTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");

                downRecord.setId(SnowflakeIdWorker.getId());
                downRecord.setQueryTaskId(task.getId());
                downRecord.setAddress(ip);
                downRecord.setCreatedTime(createdTime);
                logQueryDownRecordMapper.insert(downRecord);
                result.setContent(task.getQueryContent());
                result.getProperties().put("hasTaskCmd", "true");
            }
            return Result.ok(JacksonUtil.getInstance().toJson(result));
        }
       return null;
    }


    /**
     * Writes a yqr trace for the acknowledged message body and answers OK in every case that
     * passes the project checks, including parse failures, which only reach the record.
     */
    @Override
    public Result ackMessage(HttpServletRequest httpRequest) {
        Map<String, String> recordMap = new HashMap<>();
        long startTime = System.currentTimeMillis();
        recordMap.put("startTime", startTime + "");
        try {


            Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
            if (projectCodeCache == null) {
                return Result.invalidParam("属地集成平台服务器正在启动，请稍后再试！");
            }

            String clientFlags = httpRequest.getHeader("clientFlags");
            if (org.apache.commons.lang3.StringUtils.isBlank(clientFlags)) {
                return Result.invalidParam("http请求中 clientFlags不能为空！！");
            }
            if (clientFlags.startsWith("jcf-")) {
                clientFlags = clientFlags.replaceFirst("jcf-", "");
            }
            ProjectDto projectDto = projectCodeCache.get(clientFlags);
            if (projectDto == null) {
                return Result.invalidParam("项目信息不存在！");
            }
            String projectId = projectDto.getId();
            recordMap.put("protocol", ProtocolEnum.TCP.getName());
            recordMap.put("projectId", projectId);
            // The body is read and parsed before the request fields are copied into recordMap.
            String requestBody = RequestUtils.getRequestJsonString(httpRequest);
            RequestMessage requestMessage = JacksonUtil.getInstance().fromJson(requestBody, RequestMessage.class);


            RequestUtils.httpRequestConvertToRecordMap(httpRequest, recordMap);
            messageTraceInsertHandler.add(requestMessage, MessageTraceStatusEnum.yqr.getCode());

            recordMap.put("responseCode", "200");
            recordMap.put("responseBody", "");
            recordMap.put("responseBodySize", "0");
        } catch (Exception e) {
            ErrorUtils.putErrorToMap(e, recordMap);
        } finally {
            addRecord(recordMap);
        }
        return Result.ok();
    }


    /**
     * Fans an inbound cloud event out to the base project's subscribers registered under its
     * requestName, using the base project's producer. A missing businessNo, like every other
     * failure, is caught and logged at info level rather than thrown.
     */
    @Override
    public void handleCloundMessage(SealedMessageEvent sealedMessageEvent) {
        try {

            String pubCode = sealedMessageEvent.getRequestName();
            SealedMessage sealedMessage = sealedMessageEvent.getSealedMessage();
            log.info(JacksonUtil.getInstance().toJson(sealedMessage));
            String baseProjectId = ProjectConfigCache.projectId;
            if (org.apache.commons.lang3.StringUtils.isBlank(baseProjectId)) {
                log.error("项目信息未加载, baseProjectId is null");
                return;
            }

            ProjectDto projectDto = ProjectConfigCache.projectCache.get(baseProjectId);
            if (projectDto == null) {
                log.error("项目信息未加载, projectDto is null ");
                return;
            }

            Map<String, Set<ProjectAuthApiDto>> subKeyMap = projectDto.getSubKeyMap();
            if (subKeyMap != null && subKeyMap.size() > 0) {

                Set<ProjectAuthApiDto> subs = subKeyMap.get(pubCode);
                RequestMessage request = new RequestMessage();
                Map<String, String> innerProps = new HashMap<>();

                // The payload object's toString becomes the content, and the header's others map
                // becomes the properties checked for businessNo and transNo.
                request.setContent(sealedMessage.getPayload().getObj().toString());
                SealedMessage.Header header = sealedMessage.getHeader();
                innerProps.put("source_msgId", header.getMsgId());
                innerProps.put("source_createTime", header.getCreateTime());
                innerProps.put("source_userId", header.getUserId());
                innerProps.put("type", header.getType());
                request.setProperties(header.getOthers());

                request.setInnerProps(innerProps);

                if (CollectionUtils.isNotEmpty(subs)) {
                    // A gateway msgId is created only when subscribers exist; without them nothing
                    // is stored or sent.
                    String ymd = DateUtils.format(new Date(), "yyyyMMdd");
                    String msgId = ymd + SnowflakeIdWorker.getId();
                    innerProps.put("msgId", msgId);
                    innerProps.put("pubCode", pubCode);
                    innerProps.put("provideCode", projectDto.getCode());
                    innerProps.put("providerNo", projectDto.getId());

                    String createdTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                    request.setCreatedTime(createdTime);
                    if (!request.getProperties().containsKey("businessNo")) {
                        throw new BusinessException(HttpStatus.BAD_REQUEST.value(), "businessNo不能为空!");
                    }
                    innerProps.put("businessNo", request.getProperties().get("businessNo"));
                    if (!request.getProperties().containsKey("transNo")) {
                        innerProps.put("transNo", request.getProperties().get("businessNo"));
                    } else {
                        innerProps.put("transNo", request.getProperties().get("transNo"));
                    }
                    messageInsertContentHandler.add(request);

                    Map<String, String> recordMap = new HashMap<>();
                    RabbitMqProducer rabbitMqProducer = ProjectConfigCache.rabbitMqProducerMap.get(baseProjectId);
                    if (rabbitMqProducer == null) {
                        log.error("rabbitMqProducer is null ,无消费者订阅项目[{}]的tcp消息,projectCode :{},pubCode :{} ", projectDto.getName(), projectDto.getCode(), pubCode);
                    } else {
                        for (ProjectAuthApiDto sub : subs) {
                            RequestMessage sendMessage = new RequestMessage();
                            BeanUtils.copyProperties(sendMessage, request);

                            sendMessage.getInnerProps().put("action", sub.getAction());
                            sendMessage.getInnerProps().put("api", sub.getApiId());
                            // clientProjectId here is the base project's id, while the local path
                            // uses each subscriber's own project id.
                            sendMessage.getInnerProps().put("clientProjectId", projectDto.getId());
                            sendMessage.getInnerProps().put("subProjectCode", sub.getProjectCode());
                            recordMap.put("api", sub.getApiId());
                            String msg = JacksonUtil.getInstance().toJson(sendMessage);

                            Integer overstockSizeMq = messageOverstockStaticsService.overstockSizeMq(sub.getProjectId());
                            Integer overstockSizeDb = messageOverstockStaticsService.overstockSizeDb(sub.getProjectId());

                            // The DB backlog threshold here is 10, against 50 on the local publish
                            // path; the MQ threshold is the same overstockLimitSize.
                            if (overstockSizeMq < overstockLimitSize && overstockSizeDb < 10) {
                                String destinationQueueName = ProjectConfigCache.getQueueName(sub.getProjectCode());
                                rabbitMqProducer.sendMsg(destinationQueueName, msg);
                                messageOverstockStaticsService.increaseMq(sub.getProjectId());
                                messageTraceInsertHandler.add(sendMessage, MessageTraceStatusEnum.dlq.getCode());
                            } else {
                                // 积压过多时记入待推送消息
                                MessageNeedPush messageNeedPush = new MessageNeedPush();
                                messageNeedPush.setClientProjectId(sub.getProjectId());
                                messageNeedPush.setMessageId(msgId);
                                messageNeedPushInsertHandler.add(messageNeedPush);
                                messageOverstockStaticsService.increaseDb(sub.getProjectId());
                                messageTraceInsertHandler.add(sendMessage, MessageTraceStatusEnum.dff.getCode());
                            }
                        }
                    }


                } else {
                    log.error("无消费者订阅项目[{}]的tcp消息,projectCode :{},pubCode :{} ", projectDto.getName(), projectDto.getCode(), pubCode);
                }
            } else {
                log.error("消息没有子项目订阅, requestName ： {} ", pubCode);

            }
        } catch (Exception e) {
            String error = ErrorUtils.getStackMsg(e);
            log.info(error);
        }
    }

    /**
     * Writes a request record with costTime = now minus startTime, for example 1250 - 1000 = "250"
     * ms. It skips blank pubCodes and heartbeats. Any failure, including a missing startTime, is
     * logged and never escapes, so it cannot alter the Result returned from a finally block.
     */
    private void addRecord(Map<String, String> recordMap) {
        try {
            String pubCode = recordMap.get("pubCode");
            long startTime = Long.valueOf(String.valueOf(recordMap.get("startTime")));
            if (org.apache.commons.lang3.StringUtils.isNotBlank(pubCode) && !pubCode.equals("heart-beat-task")) {
                long endTime = System.currentTimeMillis();
                long costTime = endTime - startTime;
                recordMap.put("costTime", String.valueOf(costTime));
                requestRecordContentHandler.addRecord(recordMap);
            }
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        }

    }

}
