/*
 * Rolls per-request access records up into per-minute business statistics, stores them in
 * day-named tables and uploads each aggregate that has an API id to the monitor uploader. statics
 * takes a database lock keyed on the last finished minute window, so that only one node does the
 * work. dostatics then resumes one minute after the latest stored minute and pages through the
 * matching t_access_record_ day tables. It merges records that share client, server, API, action,
 * protocol and minute. addBatch routes each aggregate to a t_business_statics_ table chosen by the
 * date prefix of its id, and selectStaticsWithTimeRange reads those tables back, summing counts
 * per server and API and optionally per client and action.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.BusinessStatics;
import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.entity.StandaloneStaticsDetailsEntity;
import com.calnelor.apollo.janus.standalone.enums.ProtocolEnum;
import com.calnelor.apollo.janus.standalone.mapper.AccessRecordMapper;
import com.calnelor.apollo.janus.standalone.mapper.BusinessStaticsMapper;
import com.calnelor.apollo.janus.standalone.params.BusinessStaticsParam;
import com.calnelor.apollo.janus.standalone.service.IBusinessStaticsService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 *
 */
@Service
public class BusinessStaticsServiceImpl extends ServiceImpl<BusinessStaticsMapper, BusinessStatics> implements IBusinessStaticsService {

    private static final Logger log = LoggerFactory.getLogger(BusinessStaticsServiceImpl.class);

    @Autowired
    private BusinessStaticsMapper businessStaticsMapper;
    @Autowired
    private AccessRecordMapper accessRecordMapper;
    @Autowired
    private JanusUploader monitorUploader;
    /**
     * Database-table lock service; statics takes a tag on it before each run and deletes that tag
     * afterwards.
     */
    @Autowired
    private ConsistJobLockServiceImpl lockService;

    /**
     * Both bounds are cut to their yyyyMMdd day, and every day from start to end inclusive is
     * queried in its own t_business_statics_ table with the full minute range, so a range spanning
     * two days reads two tables. Rows are summed into one entity per key, and that entity keeps
     * the ids, protocol and action of the first row seen for the key.
     */
    @Override
    public Map<String,StandaloneStaticsDetailsEntity> selectStaticsWithTimeRange(String startDateMinutes,String endDateMinutes,boolean withAction){
        // Removing dashes and then taking 8 characters turns yyyy-MM-dd HH:mm into yyyyMMdd; input
        // shorter than 8 characters after that throws.
        String start = startDateMinutes.replace("-","").substring(0,8);
        String end = endDateMinutes.replace("-","").substring(0,8);
        Date startDay = DateUtils.stringToDate(start,"yyyyMMdd");
        Date endDay = DateUtils.stringToDate(end,"yyyyMMdd");
        Map<String,StandaloneStaticsDetailsEntity> result = new HashMap<>();
        while(!startDay.after(endDay)){
            // 拼接当天业务统计记录表的表名
            String ymd = DateUtils.format(startDay,"yyyyMMdd");
            String tableName = "t_business_statics_" + ymd;
            List<Map> maps = businessStaticsMapper.selectStaticsWithTimeRange(tableName,startDateMinutes,endDateMinutes);
            if(CollectionUtils.isNotEmpty(maps)){
                for(Map map:maps){
                    // String.valueOf turns a missing column into the text "null", so rows that
                    // lack an id still group together under that text.
                    String client_project_id = String.valueOf(map.get("client_project_id"));
                    String server_project_id = String.valueOf(map.get("server_project_id"));
                    String api_id = String.valueOf(map.get("api_id"));
                    String action = String.valueOf(map.get("action"));
                    String protocol = String.valueOf(map.get("protocol"));
                    // Missing counts become 0; a non-numeric value throws NumberFormatException
                    // and aborts the whole call.
                    Integer req_num = Integer.valueOf(String.valueOf(map.get("req_num")==null?"0":map.get("req_num")));
                    Integer res_num = Integer.valueOf(String.valueOf(map.get("res_num")==null?"0":map.get("res_num")));
                    Integer fail_num = Integer.valueOf(String.valueOf(map.get("fail_num")==null?"0":map.get("fail_num")));
                    // Without withAction, rows for the same server and API from different clients
                    // or actions sum into one entry; for example, counts of 3 and 4 from two
                    // clients give a total of 7 under server@@api.
                    String key = server_project_id+"@@"+api_id;
                    if(withAction) {
                        key = key + "@@" + client_project_id + "@@" + action;
                    }
                    StandaloneStaticsDetailsEntity detailsEntity = result.get(key);
                    if(detailsEntity == null){
                        detailsEntity = new StandaloneStaticsDetailsEntity();
                        detailsEntity.setId(api_id);
                        detailsEntity.setProjectId(client_project_id);
                        detailsEntity.setIndicatorType(protocol);
                        detailsEntity.setServerProjectId(server_project_id);
                        detailsEntity.setAction(action);
                        detailsEntity.setSuccessAmount(res_num);
                        detailsEntity.setFailAmount(fail_num);
                        detailsEntity.setTotalAmount(req_num);
                    }else{
                        detailsEntity.addNum(req_num,res_num,fail_num);
                    }
                    result.put(key,detailsEntity);
                }
            }
            // The loop moves forward one day after each table; an end day earlier than the start
            // day yields an empty map.
            startDay = DateUtils.addDateDays(startDay, 1);
        }
        return result;
    }

    /**
     * Worked window: at 10:07:42 the start is 10:05:00 and the end is 10:06:00, so every node that
     * fires within the same wall-clock minute builds the same lock tag.
     */
    @Override
    public void statics() {
        Date now = new Date();
        String nowStr = DateUtils.format(now,"yyyy-MM-dd HH:mm:ss");
        Date twoMinutesBeforeDate = DateUtils.addDateMinutes(now,-2);
        // 求得开始区间时间
        String requestStartTime = DateUtils.format(twoMinutesBeforeDate,"yyyy-MM-dd HH:mm:ss").substring(0,16)+":00";
        Date oneMinutesBeforeDate = DateUtils.addDateMinutes(now,-1);
        // 求得结束区间时间
        String requestEndTime = DateUtils.format(oneMinutesBeforeDate,"yyyy-MM-dd HH:mm:ss").substring(0,16)+":00";
        // Only this start time feeds the lock key; dostatics works out its own start from stored
        // data.
        String lockKey = "janus:standalone:traffic:statics:" + requestStartTime.replace(" ","").replace(":","").replace("-","")
                + "@@"+requestEndTime.replace(" ","").replace("-","").replace(":","");
        // setnx returns true only when its insert of the tag row succeeds, and only then does this
        // node run the job.
        boolean flag = lockService.setnx(lockKey,"redisKey", Integer.valueOf(600));
        log.info("nowstr: {} lockKey: {} flag: {} ",nowStr,lockKey,flag);
        if(flag){
            // 获得锁，执行统计任务
            dostatics(now,nowStr,requestEndTime);
            // 统计任务执行完成，释放锁，便于其它节点执行
            lockService.deleteLockByTag(lockKey);
        }
    }

    /**
     * Any Exception inside is caught and logged here, so a failing run still returns to statics,
     * which then deletes the lock.
     */
    private void dostatics(Date now,String nowStr,String requestEndTime){
        try {
            // 拼接当天业务统计记录表的表名
            String ymd = DateUtils.format(now,"yyyyMMdd");
            String tableName = "t_business_statics_" + ymd;
            // 获取当前最大时间
            String maxYmdhm = businessStaticsMapper.selectMaxYmdhm(tableName);
            if(StringUtils.isBlank(maxYmdhm)) {
                // 当天暂无统计记录时，从前一天统计表的最大时间继续
                try {
                    String lastYmd = DateUtils.format(DateUtils.addDateDays(now, -1),"yyyyMMdd");
                    maxYmdhm = businessStaticsMapper.selectMaxYmdhm("t_business_statics_" + lastYmd);
                } catch (Exception ex) {
                    log.warn(" select last day max ymdhm error: {}",ErrorUtils.getStackMsg(ex));
                }
            }
            String requestStartDay = ymd;
            String requestStartTime = "";
            if(StringUtils.isNotBlank(maxYmdhm)) {
                // 求开始区间时间
                maxYmdhm = maxYmdhm+":00";
                Date maxYmdhmDate = DateUtils.stringToDate(maxYmdhm,"yyyy-MM-dd HH:mm:ss");
                // 数据库最大时间加一分钟作为开始区间时间
                maxYmdhmDate = DateUtils.addDateMinutes(maxYmdhmDate,1);
                requestStartTime = DateUtils.format(maxYmdhmDate,"yyyy-MM-dd HH:mm:ss");
                // 跨天之前的请求
                requestStartDay = requestStartTime.replace("-","").substring(0,8);
            }
            log.info("requestStartTime :{},requestEndTime :{}",requestStartTime,requestEndTime);
            // Both strings use yyyy-MM-dd HH:mm:ss, so text comparison matches time order, and a
            // start not before the end means the window is already stored. When no maximum was
            // found, the start stays empty and this check is skipped.
            if(!requestStartTime.equals("") && (requestStartTime.compareTo(requestEndTime) >= 0)) {
                return;
            }
            // Both paging calls share this map, so records from either day table with the same key
            // and minute merge into one aggregate.
            Map<String,BusinessStatics> businessStaticsMap = new HashMap<>();
            int start = 0;
            int limit = 500;
            if(!requestStartDay.equalsIgnoreCase(ymd)) {
                // Passing today's ymd as the id prefix means aggregates built from the previous
                // day's records are still written to today's statistics table.
                accessRecordAddBusinessStaticsMap(nowStr,requestStartTime,requestEndTime,ymd,requestStartDay,businessStaticsMap,start,limit);
            }
            start = 0;
            accessRecordAddBusinessStaticsMap(nowStr,requestStartTime,requestEndTime,ymd,ymd,businessStaticsMap,start,limit);
            if(businessStaticsMap == null || businessStaticsMap.size() == 0) {
                return;
            }
            // Rows are inserted before any upload. If an upload throws, the rows already written
            // stay and the remaining sends are skipped, and the next run resumes after the stored
            // maximum, so those minutes are not sent again.
            List<BusinessStatics> businessStatics = new ArrayList<>(businessStaticsMap.values());
            // add to db
            addBatch(businessStatics);
            // send to back end
            List<BusinessStatics> needSends = businessStatics.stream().filter(e -> {
                return StringUtils.isNotBlank(e.getApiId());
            }).collect(Collectors.toList());
            if(needSends == null || needSends.size() == 0) {return;}
            for (BusinessStatics send : needSends) {
                BusinessStaticsParam businessStaticsParam = new BusinessStaticsParam();
                businessStaticsParam.setAction(send.getAction());
                businessStaticsParam.setApiId(send.getApiId());
                businessStaticsParam.setFailNum(send.getFailNum());
                // getKey rejects blank protocols, so getProtocol is non-blank here. TCP traffic
                // with no client project is uploaded under the TCL protocol name instead.
                if(send.getProtocol().equalsIgnoreCase(ProtocolEnum.TCP.getName()) && StringUtils.isBlank(send.getClientProjectId())) {
                    businessStaticsParam.setProtocol(ProtocolEnum.TCL.getName());
                }else {
                    businessStaticsParam.setProtocol(send.getProtocol());
                }
                businessStaticsParam.setProviderId(send.getServerProjectId());
                businessStaticsParam.setProjectId(send.getClientProjectId());
                businessStaticsParam.setReqLen(BigInteger.valueOf(send.getReqLen()));
                businessStaticsParam.setReqNum(send.getReqNum());
                businessStaticsParam.setResLen(BigInteger.valueOf(send.getResLen()));
                businessStaticsParam.setResNum(send.getResNum());
                businessStaticsParam.setTakeTime(BigInteger.valueOf(send.getTakeTime()));
                businessStaticsParam.setYmdhm(send.getYmdhm());
                // The parameter object is flattened through Jackson into a String-to-Object map
                // for the uploader.
                Map<String,Object> map = JacksonUtil.getInstance().convertToMap(businessStaticsParam,String.class,Object.class);
                monitorUploader.sendStatics(map);
            }
        }catch (Exception e) {
            log.error(" statics error: {}",ErrorUtils.getStackMsg(e));
        }
    }

    /**
     * Null or empty input writes nothing. Rows are grouped by target table and each group goes out
     * in one mapper addBatch call, so ids carrying two day prefixes produce two inserts.
     */
    @Override
    public void addBatch(List<BusinessStatics> businessStatics) {
        if(CollectionUtils.isEmpty(businessStatics)) {
            return;
        }
        Map<String, List<BusinessStatics>> businessStaticsMap = businessStatics.stream().collect(Collectors.groupingBy(d -> {
            return fetchGroupKey(d);
        }));
        for (Map.Entry<String, List<BusinessStatics>> entry : businessStaticsMap.entrySet()) {
            String tableName = entry.getKey();
            List<BusinessStatics> list = entry.getValue();
            businessStaticsMapper.addBatch(tableName,list);
        }
    }

    /**
     * Relies on each id starting with an 8-character yyyyMMdd, as businessStatics builds them; an
     * id shorter than 8 characters throws.
     */
    private String fetchGroupKey(BusinessStatics d) {
        String msgId = d.getId();
        String ymd = msgId.substring(0, 8);
        String tableName = "t_business_statics_" + ymd;
        return tableName;
    }

    /**
     * Pages through one day's access record table by offset, limit records at a time, within the
     * request window, and merges each record into businessStaticsMap. Paging stops on an empty
     * page or on a page that brings no new non-blank id, which also ends the loop if the source
     * keeps returning rows already seen.
     */
    private void accessRecordAddBusinessStaticsMap(String nowStr,String requestStartTime,String requestEndTime,String ymd,String day,
                                                   Map<String,BusinessStatics> businessStaticsMap,int start,int limit) {
        String recordTableName = "t_access_record_" + day;
        // 去重
        Set<String> sets = new HashSet<>();
        while(true) {
            List<OwnAccessRecord> accessRecords = accessRecordMapper.selectAccessRecordPage(recordTableName,start,limit,requestStartTime,requestEndTime);
            if(!CollectionUtils.isNotEmpty(accessRecords)) {
                break;
            }
            boolean flag = false;
            for (OwnAccessRecord accessRecord : accessRecords) {
                String id = accessRecord.getId();
                if(StringUtils.isBlank(id) || sets.contains(id)) {
                    continue;
                }
                // This flag is set before the key check, so records that getKey skips still count
                // as progress and keep paging going.
                flag = true;
                sets.add(id);
                String key = getKey(accessRecord);
                if(key == null) {
                    continue;
                }
                BusinessStatics oldBusinessStatics = businessStaticsMap.get(key);
                if(oldBusinessStatics == null) {
                    BusinessStatics newBusinessStatics = businessStatics(nowStr,ymd,accessRecord);
                    businessStaticsMap.put(key,newBusinessStatics);
                }else {
                    BusinessStatics newBusinessStatics = businessStatics(nowStr,ymd,accessRecord);
                    oldBusinessStatics.merge(newBusinessStatics);
                    businessStaticsMap.put(key,oldBusinessStatics);
                }
            }
            if(!flag) {
                break;
            }
            // With a limit of 500, pages start at offsets 0, 500, 1000 and so on.
            start+=limit;
        }
    }

    /**
     * Turns one access record into a one-request aggregate that merge can add to. The id is ymd
     * followed by a snowflake id, and addBatch later reads its 8-character prefix as the table
     * day.
     */
    private BusinessStatics businessStatics(String nowStr,String ymd,OwnAccessRecord accessRecord) {
        BusinessStatics businessStatics = new BusinessStatics();
        String id = ymd+SnowflakeIdWorker.getId();
        businessStatics.setId(id);
        businessStatics.setClientProjectId(accessRecord.getClientProjectId());
        businessStatics.setServerProjectId(accessRecord.getServerProjectId());
        businessStatics.setApiId(accessRecord.getApiId());
        businessStatics.setAction(accessRecord.getAction());
        businessStatics.setReqNum(Integer.valueOf(1));
        // Only a succFlag equal to 1, ignoring case, counts as a response; any other value counts
        // as a failure, so resNum plus failNum is always 1.
        if(accessRecord.getSuccFlag().equalsIgnoreCase("1")) {
            businessStatics.setResNum(Integer.valueOf(1));
            businessStatics.setFailNum(Integer.valueOf(0));
        }else {
            businessStatics.setResNum(Integer.valueOf(0));
            businessStatics.setFailNum(Integer.valueOf(1));
        }
        // Missing lengths and cost times count as 0, so the later sums stay numeric.
        if(accessRecord.getReqDataLen() != null) {
            businessStatics.setReqLen(accessRecord.getReqDataLen().longValue());
        }else {
            businessStatics.setReqLen(Long.valueOf(0));
        }
        if(accessRecord.getRepDataLen() != null) {
            businessStatics.setResLen(accessRecord.getRepDataLen().longValue());
        }else {
            businessStatics.setResLen(Long.valueOf(0));
        }
        if(accessRecord.getCostTime() != null) {
            businessStatics.setTakeTime(accessRecord.getCostTime().longValue());
        }else {
            businessStatics.setTakeTime(Long.valueOf(0));
        }
        businessStatics.setProtocol(accessRecord.getProtocol());
        // For a yyyy-MM-dd HH:mm:ss request time, the first 16 characters give the minute bucket
        // yyyy-MM-dd HH:mm, which matches the minute part of getKey.
        String ymdhm = accessRecord.getRequestTime().substring(0,16);
        businessStatics.setYmdhm(ymdhm);
        // Every aggregate from one run shares the same created time, the moment statics started.
        businessStatics.setCreatedTime(nowStr);
        return businessStatics;
    }

    private String getKey(OwnAccessRecord record) {
        if(record == null|| StringUtils.isBlank(record.getProtocol())) {
            return null;
        }
        // 皆空
        if(StringUtils.isBlank(record.getServerProjectId())&& StringUtils.isBlank(record.getClientProjectId())
                && StringUtils.isBlank(record.getApiId()) && StringUtils.isBlank(record.getAction())) {
            return null;
        }
        String requestTimeMinute = record.getRequestTime().substring(0,16);
        StringBuffer sb = new StringBuffer();
        sb.append(getValue(record.getClientProjectId())).append("@@").append(getValue(record.getServerProjectId()))
                .append("@@").append(getValue(record.getApiId())).append("@@")
                .append(getValue(record.getAction())).append("@@")
                .append(getValue(record.getProtocol())).append("@@")
                .append(getValue(requestTimeMinute));
        return sb.toString();
    }

    private String getValue(String old) {
        // Blank parts become the text null and other parts are trimmed, so a blank field and an
        // absent field share a key part, as do values that differ only in outer spaces.
        if(StringUtils.isBlank(old)) {
            return "null";
        }
        return old.trim();
    }
}
