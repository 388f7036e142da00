/*
 * Stores and reads access records kept in per-day tables, where the day is the yyyyMMdd prefix of
 * a record id or the day of a request. addBatch groups incoming records by day table and inserts
 * each group with one mapper call. The two paged queries normalise a time window into days, count
 * matching rows in each day table (reusing cached counts for past days from LocalExpireCache),
 * then let SliceUtils spread the requested page across days and fetch each slice.
 * queryRecordContent finds a record's stored body through its ossKey, either on disk or in a
 * per-day content table, and caches both hits and misses by record id in the same cache.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.core.utils.DateFormatUtil;
import com.calnelor.apollo.janus.standalone.cache.LocalExpireCache;
import com.calnelor.apollo.janus.standalone.dto.QOwnAccessRecordPageDTO;
import com.calnelor.apollo.janus.standalone.dto.QueryPage;
import com.calnelor.apollo.janus.standalone.entity.Content;
import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.mapper.AccessRecordMapper;
import com.calnelor.apollo.janus.standalone.mapper.ContentMapper;
import com.calnelor.apollo.janus.standalone.service.DiskFileDataService;
import com.calnelor.apollo.janus.standalone.service.IAccessRecordService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.apollo.janus.standalone.utils.SliceUtils;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.framework.record.domain.AccessRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class AccessRecordServiceImpl extends ServiceImpl<AccessRecordMapper, OwnAccessRecord> implements IAccessRecordService {
    private static final Logger log = LoggerFactory.getLogger(AccessRecordServiceImpl.class);

    @Autowired
    private AccessRecordMapper accessRecordMapper;

    @Autowired
    private ContentMapper contentMapper;

    @Autowired
    DiskFileDataService diskFileDataService;

    @Override
    public void addBatch(List<OwnAccessRecord> records) {
        // A null or empty list returns before any grouping or mapper call.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        // Every record is routed to a table named from the first eight characters of its id; one
        // id that is not eight digits makes fetchGroupKey throw, so nothing in the batch is
        // inserted because grouping finishes before the first insert.
        Map<String, List<OwnAccessRecord>> messageMap = records.stream().collect(Collectors.groupingBy(d -> this.fetchGroupKey(d)));
        for (Map.Entry<String, List<OwnAccessRecord>> entry : messageMap.entrySet()) {
            String tableName = entry.getKey();
            List<OwnAccessRecord> list = entry.getValue();
            // One batch insert per day table, in the HashMap's iteration order.
            this.accessRecordMapper.addBatch(tableName, list);
        }
    }

    @Override
    public PageUtils queryPage(QOwnAccessRecordPageDTO query) {
        List<OwnAccessRecord> recordList = new ArrayList<>();
        // currDay is both the default start day and the one day whose count is never cached below.
        String currDay = DateFormatUtil.formatDate(new Date(), "yyyyMMdd");//当前日期
        String currDayTime = DateUtils.format(new Date(), "yyyyMMddHHmmssSSS");
        if (StringUtils.isEmpty(query.getStart())) {
            // The default start is today's date followed by a space and nine zeros; only its first
            // eight characters feed the day range below.
            query.setStart(currDay + " 000000000");
        } else {
            String start = query.getStart();
            // Removing '-', ':' and spaces turns a yyyy-MM-dd HH:mm:ss value into 14 digits, and
            // "000" adds milliseconds so it matches the 17-character yyyyMMddHHmmssSSS form of
            // currDayTime, which the string comparisons below rely on.
            start = start.replace("-", "").replace(":", "").replace(" ", "") + "000";
            query.setStart(start);
        }
        if (StringUtils.isEmpty(query.getEnd())) {
            // With no end given, the window ends now.
            query.setEnd(currDayTime);
        } else {
            String end = query.getEnd();
            end = end.replace("-", "").replace(":", "").replace(" ", "") + "000";
            query.setEnd(end);
        }
        // Comparing the strings works as a time comparison only because both are fixed-width digit
        // strings in the same field order.
        if (query.getStart().compareTo(query.getEnd()) > 0) {
            throw new BusinessException(500, "开始时间不能大于结束时间");
        }
        // Both ends are clamped to now after the order check, so a window lying wholly in the
        // future becomes now to now.
        if (query.getStart().compareTo(currDayTime) > 0) {
            query.setStart(currDayTime);
        }
        if (query.getEnd().compareTo(currDayTime) > 0) {
            query.setEnd(currDayTime);
        }

        // The window is widened to whole days: the first day from 00:00:00.000 and the last day to
        // 23:59:59.000, so the loop below includes the end day.
        Date startDate = DateUtils.stringToDate(query.getStart().substring(0, 8) + "000000000", "yyyyMMddHHmmssSSS");
        Date endDate = DateUtils.stringToDate(query.getEnd().substring(0, 8) + "235959000", "yyyyMMddHHmmssSSS");

        List<String> days = new ArrayList<>();
        // One yyyyMMdd entry per calendar day; a start on day D and end on day D+2 yields three
        // days, each naming a table t_access_record_ plus that day.
        while (!startDate.after(endDate)) {
            String day = DateUtils.format(startDate, "yyyyMMdd");
            days.add(day);
            startDate = DateUtils.addDateDays(startDate, 1);
        }
        String tableName = "t_access_record";
        // Ordering by day string keeps days chronological, since yyyyMMdd sorts lexically in date
        // order, so SliceUtils walks the days from earliest to latest.
        Map<String, Integer> totalMap = new TreeMap<>((o1, o2) -> o1.compareTo(o2));
        String key = query.getKey();

        Integer totalData = 0;
        for (String day : days) {
            // The cache key is built only from table, day, key and ignoreTime, so a cached count
            // is reused by any later query with the same three values, whatever its times within
            // that day.
            String tableDayKey = tableName + "@@" + day + "@@" + key + "@@" + query.getIgnoreTime();
            Integer total = (Integer) LocalExpireCache.get(tableDayKey);
            if (total == null) {
                try {
                    String queryTableName = tableName + "_" + day;
                    total = accessRecordMapper.queryCount(queryTableName, query);
                    // Today's count is recomputed on every call; past days are kept for 72 hours
                    // (1000*60*60*72 = 259,200,000 ms).
                    if (!day.equals(currDay)) {
                        LocalExpireCache.set(tableDayKey, total, 1000 * 60 * 60 * 72);
                    }
                } catch (Exception e) {
                    log.error(ErrorUtils.getStackMsg(e));
                    total = 0;
                }
            }
            totalData = totalData + total;
            totalMap.put(day, total);
        }
        Integer limit = query.getLimit();
        Integer page = query.getPage();
        // A missing limit or one above 50 falls back to 10, not 50; a limit of 80 becomes 10,
        // while zero or negative limits pass through unchanged.
        if (limit == null || limit > 50) {
            limit = 10;
        }
        if (page == null || page < 1) {
            page = 1;
        }
        // No matching rows means SliceUtils and the page queries are skipped.
        if (totalData == 0) {
            return new PageUtils(recordList, 0, limit, page);
        }
        // SliceUtils gets the per-day counts and returns, per day, the slice of rows that belongs
        // to the requested page.
        Map<String, QueryPage> result = SliceUtils.slice(totalMap, page, limit);
        if (result == null || result.size() == 0) {
            return new PageUtils(recordList, totalData, limit, page);
        }
        // Records are appended in the order of SliceUtils' result map.
        for (Map.Entry<String, QueryPage> entry : result.entrySet()) {
            String day = entry.getKey();
            QueryPage queryPage = entry.getValue();
            String queryTableName = tableName + "_" + day;
            List<OwnAccessRecord> records = accessRecordMapper.queryPage(queryTableName, query, queryPage);
            recordList.addAll(records);
        }
        return new PageUtils(recordList, totalData, limit, page);
    }

    /**
     * Uses the same window, count and slice steps as queryPage, but against t_janus_access_record
     * day tables, and returns each row as a string map.
     */
    @Override
    public PageUtils queryThirdPage(QOwnAccessRecordPageDTO query) {
        List<Map<String, String>> recordList = new ArrayList<>();
        String currDay = DateFormatUtil.formatDate(new Date(), "yyyyMMdd");//当前日期
        String currDayTime = DateUtils.format(new Date(), "yyyyMMddHHmmssSSS");
        if (StringUtils.isEmpty(query.getStart())) {
            query.setStart(currDay + " 000000000");
        } else {
            String start = query.getStart();
            start = start.replace("-", "").replace(":", "").replace(" ", "") + "000";
            query.setStart(start);
        }
        if (StringUtils.isEmpty(query.getEnd())) {
            query.setEnd(currDayTime);
        } else {
            String end = query.getEnd();
            end = end.replace("-", "").replace(":", "").replace(" ", "") + "000";
            query.setEnd(end);
        }
        if (query.getStart().compareTo(query.getEnd()) > 0) {
            throw new BusinessException(500, "开始时间不能大于结束时间");
        }
        if (query.getStart().compareTo(currDayTime) > 0) {
            query.setStart(currDayTime);
        }
        if (query.getEnd().compareTo(currDayTime) > 0) {
            query.setEnd(currDayTime);
        }

        Date startDate = DateUtils.stringToDate(query.getStart().substring(0, 8) + "000000000", "yyyyMMddHHmmssSSS");
        Date endDate = DateUtils.stringToDate(query.getEnd().substring(0, 8) + "235959000", "yyyyMMddHHmmssSSS");

        List<String> days = new ArrayList<>();
        while (!startDate.after(endDate)) {
            String day = DateUtils.format(startDate, "yyyyMMdd");
            days.add(day);
            startDate = DateUtils.addDateDays(startDate, 1);
        }
        String tableName = "t_janus_access_record";
        Map<String, Integer> totalMap = new TreeMap<>((o1, o2) -> o1.compareTo(o2));
        String key = query.getKey();

        Integer totalData = 0;
        for (String day : days) {
            // The table name is part of the key, so these counts never collide with queryPage's
            // cached counts for the same day.
            String tableDayKey = tableName + "@@" + day + "@@" + key + "@@" + query.getIgnoreTime();
            Integer total = (Integer) LocalExpireCache.get(tableDayKey);
            if (total == null) {
                try {
                    String queryTableName = tableName + "_" + day;
                    total = accessRecordMapper.queryCount(queryTableName, query);
                    if (!day.equals(currDay)) {
                        LocalExpireCache.set(tableDayKey, total, 1000 * 60 * 60 * 72);
                    }
                } catch (Exception e) {
                    log.error(ErrorUtils.getStackMsg(e));
                    total = 0;
                }
            }
            totalData = totalData + total;
            totalMap.put(day, total);
        }
        Integer limit = query.getLimit();
        Integer page = query.getPage();
        if (limit == null || limit > 50) {
            limit = 10;
        }
        if (page == null || page < 1) {
            page = 1;
        }
        if (totalData == 0) {
            return new PageUtils(recordList, 0, limit, page);
        }
        Map<String, QueryPage> result = SliceUtils.slice(totalMap, page, limit);
        if (result == null || result.size() == 0) {
            return new PageUtils(recordList, totalData, limit, page);
        }
        for (Map.Entry<String, QueryPage> entry : result.entrySet()) {
            String day = entry.getKey();
            QueryPage queryPage = entry.getValue();
            String queryTableName = tableName + "_" + day;
            // Rows come back as raw column maps whose key case depends on the database, hence the
            // case-tolerant getters below.
            List<Map> maps = accessRecordMapper.queryThirdPage(queryTableName, query, queryPage);
            if (CollectionUtils.isNotEmpty(maps)) {
                for (Map map : maps) {
                    // Absent text columns become "" and absent numeric ones 0; a non-numeric value
                    // in a numeric column throws NumberFormatException out of this method.
                    AccessRecord accessRecord = AccessRecord.builder().id(getMapValue(map, "id")).requestMethod(getMapValue(map, "request_method"))
                            .action(getMapValue(map, "action")).apiId(getMapValue(map, "api_id")).traceId(getMapValue(map, "trace_id"))
                            .reqDataLen(getMapInt(map, "req_data_len")).repDataLen(getMapInt(map, "rep_data_len"))
                            .serialNo(getMapValue(map, "serial_no")).requestTime(getMapValue(map, "request_time"))
                            .sourceIp(getMapValue(map, "source_ip")).contentId(getMapValue(map, "content_id")).status(getMapInt(map, "status"))
                            .clientProjectId(getMapValue(map, "client_project_id")).serverProjectId(getMapValue(map, "server_project_id"))
                            .costTime(getMapLong(map, "cost_time")).build();
                    // request_time is read as yyyyMMddHHmmssSSS and reformatted as yyyy-MM-dd
                    // HH:mm:ss for display.
                    String createdTime = DateUtils.format(DateUtils.stringToDate(accessRecord.getRequestTime(), "yyyyMMddHHmmssSSS"), "yyyy-MM-dd HH:mm:ss");
                    // After conversion, repCode copies the status column as text, and apiType and
                    // localClusterFlag are fixed values.
                    Map<String, String> map1 = JacksonUtil.getInstance().convertToMap(accessRecord, String.class, String.class);
                    map1.put("createdTime", createdTime);
                    map1.put("repCode", getMapValue(map, "status"));
                    map1.put("apiType", "http");
                    map1.put("localClusterFlag", "localCluster");
                    recordList.add(map1);
                }
            }
        }
        return new PageUtils(recordList, totalData, limit, page);
    }

    /**
     * Tries the lower-case key first, then the upper-case one; an empty map or a key absent in
     * both cases gives "", and other values are turned into text with String.valueOf.
     */
    private String getMapValue(Map map, String key) {
        if (map == null || map.size() == 0) {
            return "";
        }
        String low = key.toLowerCase();
        String upperCase = key.toUpperCase();
        if (map.get(low) == null && map.get(upperCase) == null) {
            return "";
        }
        if (map.get(low) == null) {
            return String.valueOf(map.get(upperCase));
        } else {
            return String.valueOf(map.get(low));
        }
    }


    /**
     * Same lookup as getMapValue, but parses the text as an int; absent gives 0, non-numeric text
     * throws.
     */
    private Integer getMapInt(Map map, String key) {
        if (map == null || map.size() == 0) {
            return 0;
        }
        String low = key.toLowerCase();
        String upperCase = key.toUpperCase();
        if (map.get(low) == null && map.get(upperCase) == null) {
            return 0;
        }
        if (map.get(low) == null) {
            return Integer.valueOf(String.valueOf(map.get(upperCase)));
        } else {
            return Integer.valueOf(String.valueOf(map.get(low)));
        }
    }

    /**
     * Same lookup as getMapInt, parsed as a long.
     */
    private Long getMapLong(Map map, String key) {
        if (map == null || map.size() == 0) {
            return 0L;
        }
        String low = key.toLowerCase();
        String upperCase = key.toUpperCase();
        if (map.get(low) == null && map.get(upperCase) == null) {
            return 0L;
        }
        if (map.get(low) == null) {
            return Long.valueOf(String.valueOf(map.get(upperCase)));
        } else {
            return Long.valueOf(String.valueOf(map.get(low)));
        }
    }

    @Override
    public OwnAccessRecord queryRecordContent(String recordId) {
        // The cache holds either the record itself or the marker string "nodata"; any String means
        // a known miss, answered with null for up to 5 minutes without touching the database.
        Object obj = LocalExpireCache.get(recordId);
        if (obj != null) {
            if (obj instanceof String) {
                return null;
            } else {
                return (OwnAccessRecord) obj;
            }
        }
        // The first eight characters of the id name the day; an id shorter than eight characters
        // throws StringIndexOutOfBoundsException here.
        String day = recordId.substring(0, 8);
        if (!isDayKey(day)) {
            return null;
        }
        String tableName = "t_access_record_" + day;
        OwnAccessRecord record = accessRecordMapper.queryRecordById(tableName, recordId);
        // A missing row, or one without an ossKey, is cached as a miss for 5 minutes.
        if (record == null || record.getOssKey() == null) {
            LocalExpireCache.set(recordId, "nodata", 1000 * 60 * 5);
            return null;
        }
        String ossKey = record.getOssKey();
        String ossValue = "";
        // Keys longer than 30 characters are read through diskFileDataService; shorter ones are
        // ids in the same day's t_content table.
        if (ossKey.length() > 30) {
            ossValue = diskFileDataService.loadByOssKey(ossKey);
        } else {
            String contentTableName = "t_content_" + day;
            Content content = contentMapper.queryContentById(contentTableName, ossKey);
            if (content != null) {
                ossValue = content.getContent();
            }
        }
        // An empty body, from either source, is also cached as a miss.
        if (StringUtils.isEmpty(ossValue)) {
            LocalExpireCache.set(recordId, "nodata", 1000 * 60 * 5);
            return null;
        }
        try {
            // The body is a JSON array of records; every record in it is cached for 5 minutes, so
            // later lookups of sibling ids skip the database, and null is returned uncached if
            // none matches recordId.
            List<OwnAccessRecord> requestMessages = JacksonUtil.getInstance().fromJsonToList(ossValue, OwnAccessRecord.class);
            if (CollectionUtils.isNotEmpty(requestMessages)) {
                OwnAccessRecord accessRecordwithContent = null;
                for (OwnAccessRecord temp : requestMessages) {
                    String id = temp.getId();
                    LocalExpireCache.set(id, temp, 1000 * 60 * 5);
                    if (id.equals(recordId)) {
                        accessRecordwithContent = temp;
                    }
                }
                return accessRecordwithContent;
            }
        } catch (Exception e) {
            // A body that fails to parse is logged and falls through to the miss below.
            log.error(ErrorUtils.getStackMsg(e));
        }
        // Reached when the parsed list is empty or parsing failed.
        LocalExpireCache.set(recordId, "nodata", 1000 * 60 * 5);
        return null;
    }

    @Override
    public OwnAccessRecord queryRecordByTraceId(String traceId, String requestTime) {
        // Dashes are stripped before taking eight characters, so both yyyy-MM-dd and yyyyMMdd
        // request times give the same day; nothing is cached here.
        String day = requestTime.replace("-", "").substring(0, 8);
        if (!isDayKey(day)) {
            return null;
        }
        String tableName = "t_access_record_" + day;
        OwnAccessRecord record = accessRecordMapper.queryRecordByTraceId(tableName, traceId);
        return record;
    }

    /**
     * Maps a record to its day table, throwing BusinessException when the id's first eight
     * characters are not a day key.
     */
    private String fetchGroupKey(OwnAccessRecord d) {
        String msgId = d.getId();
        String ymd = msgId.substring(0, 8);
        if (!isDayKey(ymd)) {
            throw new BusinessException(500, "记录ID格式错误");
        }
        String tableName = "t_access_record_" + ymd;
        return tableName;
    }

    /**
     * Accepts exactly eight ASCII digits without checking the calendar, so 99999999 passes and
     * would name a table for a day that does not exist.
     */
    private static boolean isDayKey(String day) {
        if (day == null || day.length() != 8) {
            return false;
        }
        for (int i = 0; i < day.length(); i++) {
            char c = day.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

}
