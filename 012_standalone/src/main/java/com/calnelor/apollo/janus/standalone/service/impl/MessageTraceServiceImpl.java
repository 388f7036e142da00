/*
 * Stores and reads message trace rows spread over one table per day, named t_message_trace_
 * followed by the yyyyMMdd taken from the first eight characters of a message id. addBatch groups
 * incoming traces by that table and inserts each group separately, and getListByMessageId reads
 * one message's rows from its day table. queryPage turns a time range into a list of day tables
 * and counts the matches in each, caching the counts for past days. SliceUtils then splits the
 * requested page across those days, and each day's page query is appended to the result.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.core.utils.DateFormatUtil;
import com.calnelor.apollo.janus.standalone.cache.LocalExpireCache;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.dto.QueryPage;
import com.calnelor.apollo.janus.standalone.entity.MessageTrace;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.mapper.MessageTraceMapper;
import com.calnelor.apollo.janus.standalone.service.IMessageTraceService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.apollo.janus.standalone.utils.SliceUtils;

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
 * 消息跟踪表 服务实现类
 * </p>
 *
 */
@Service
public class MessageTraceServiceImpl extends ServiceImpl<MessageTraceMapper, MessageTrace> implements IMessageTraceService {

	private static final Logger log = LoggerFactory.getLogger(MessageTraceServiceImpl.class);
	@Autowired
	private MessageTraceMapper messageTraceMapper;


	@Override
	public void addBatch(List<MessageTrace> messageTraces){
		if (CollectionUtils.isEmpty(messageTraces)) {
			return;
		}

		// Grouping by table name gives one insert per distinct day; fetchGroupKey reads each id's
		// first eight characters as that day without checking them.
		Map<String, List<MessageTrace>> messageMap = messageTraces.stream()
				.collect(Collectors.groupingBy(d -> fetchGroupKey(d)));

		for (Map.Entry<String, List<MessageTrace>> entry : messageMap.entrySet()) {

			String tableName = entry.getKey();
			List<MessageTrace> list  = entry.getValue();
			messageTraceMapper.addBatch(tableName,list);
		}

	}
	@Override
	public PageUtils queryPage(QMessagePageDTO query) {
		List<MessageTrace> messageList = new ArrayList<>();

		String currDay = DateFormatUtil.formatDate(new Date(), "yyyy-MM-dd");
		String currDayTime = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");

		// A missing status becomes 1, a missing start becomes today's midnight, and a missing end
		// becomes the current time.
		if(query.getStatus() == null){
			query.setStatus(1);
		}
		if(StringUtils.isEmpty(query.getStart())){
			query.setStart(currDay + " 00:00:00");
		}
		if(StringUtils.isEmpty(query.getEnd())){
			query.setEnd(currDayTime);
		}
		// The times are compared as strings, which orders them correctly only because both use the
		// fixed yyyy-MM-dd HH:mm:ss layout. Both are then clamped to now, so a range lying wholly
		// in the future shrinks to the current moment.
		if(query.getStart().compareTo(query.getEnd()) > 0){
			throw new  BusinessException(500,"开始时间不能大于结束时间");
		}
		if(query.getStart().compareTo(currDayTime) > 0){
			query.setStart(currDayTime);
		}
		if(query.getEnd().compareTo(currDayTime) > 0){
			query.setEnd(currDayTime);
		}
		//计算开始时间和结束时间
		Date startDate = DateUtils.stringToDate(query.getStart().substring(0,10) + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
		Date endDate = DateUtils.stringToDate(query.getEnd().substring(0,10) + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
		//获取查询时间内的日期集合
		List<String> days = new ArrayList<>();
		// Only the date parts matter from here on: the loop walks whole days from the start day
		// through the end day, so a range crossing two midnights yields three yyyyMMdd entries,
		// one per table.
		while (!startDate.after(endDate)) {
			String day = DateUtils.format(startDate, "yyyyMMdd");
			days.add(day);
			startDate = DateUtils.addDateDays(startDate,1);
		}

		//获取总记录数
		String tableName = "t_message_trace" ;

		// yyyyMMdd strings sort by date, so the TreeMap hands the days to SliceUtils in ascending
		// order.
		Map<String,Integer> totalMap = new TreeMap<>((o1,o2) -> {
			return o1.compareTo(o2);
		});

		String key = query.getKey();
		Integer totalData = 0;
		for(String day: days){
			// Counts are cached per table, day and query key for 72 hours. Today's count is never
			// cached, so it is recounted on each call, and a failed count is taken as 0 without
			// being cached.
			String tableDayKey = tableName + "@@" + day + "@@" + key ;
			Integer  total = (Integer)LocalExpireCache.get(tableDayKey);
			if(total == null) {
				try {
					String queryTableName = tableName + "_" + day ;
					total = messageTraceMapper.queryCount(queryTableName,query);
					if(!day.equals(DateUtils.format(new Date(), "yyyyMMdd"))) {
						LocalExpireCache.set(tableDayKey,total,1000L*60*60*72);
					}
				} catch (Exception e) {
					log.error(ErrorUtils.getStackMsg(e));
					total = 0;
				}
			}
			totalData = totalData + total;
			totalMap.put(day,total);
		}

		Integer limit = query.getLimit();
		Integer page = query.getPage();
		// A missing limit, or one above 50, falls back to 10 rather than 50; a missing or
		// non-positive page becomes 1.
		if (limit == null || limit > 50) {
			limit = 10;
		}
		if (page == null || page < 1) {
			page = 1;
		}
		// With no matches on any day, the per-day page queries are skipped.
		if(totalData == 0){
			return new PageUtils(messageList, 0, limit, page);
		}
		//记录分片 每个表分的片数
		Map<String,QueryPage> result = SliceUtils.slice(totalMap,page,limit);
		// SliceUtils maps each day to the part of the requested page it holds; an empty result
		// returns no rows but still reports the full total.
		if(result == null ||result.size() == 0){
			return new PageUtils(messageList, totalData, limit, page);
		}

		for(Map.Entry<String,QueryPage> entry : result.entrySet()){
			String day = entry.getKey();
			QueryPage queryPage = entry.getValue();
			String queryTableName = tableName + "_" + day ;
			// Each day's slice is read from its own table and appended in the iteration order of
			// the map SliceUtils returns.
			List<MessageTrace> messages = messageTraceMapper.queryPage(queryTableName, query, queryPage);
			messageList.addAll(messages);
		}

		return new PageUtils(messageList, totalData, limit, page);

	}

	@Override
	public List<MessageTrace> getListByMessageId(String messageId) {
		// The message id must start with eight digits, which name its day table; otherwise an
		// empty list comes back before any query runs.
		String ymd = messageId.substring(0,8);
		if (!ymd.chars().allMatch(c -> c >= '0' && c <= '9')) {
			return new ArrayList<>();
		}
		String tableName = "t_message_trace" + "_" + ymd  ;
		return messageTraceMapper.getListByMessageId(tableName,messageId) ;
	}

	private String fetchGroupKey(MessageTrace d){
		String msgId = d.getId();
		String ymd = msgId.substring(0,8);
		String tableName = "t_message_trace" + "_" + ymd  ;
		return tableName ;
	}
}
