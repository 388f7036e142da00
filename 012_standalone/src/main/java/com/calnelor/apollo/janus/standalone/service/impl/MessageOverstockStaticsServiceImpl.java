/*
 * Keeps per-client counts of messages held back in the MQ and in the database, both as deltas
 * gathered in memory and as totals loaded from storage. increaseMq/decreaseMq and
 * increaseDb/decreaseDb adjust the temp maps under TEMP_LOCK. A background thread started in
 * afterPropertiesSet calls storeToDb about once a second; storeToDb swaps the temp maps out and
 * writes their contents as MessageOverstockRecord rows. On the eleventh tick and every tenth tick
 * after that, queryFromDb rebuilds the published totals that the overstockSize and
 * overstockStaticsMap getters read. Just after midnight storeToDb also rolls yesterday's records
 * into MessageOverstockStatics rows and deletes those records.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.MessageOverstockRecord;
import com.calnelor.apollo.janus.standalone.entity.MessageOverstockStatics;
import com.calnelor.apollo.janus.standalone.mapper.MessageOverstockStaticsMapper;
import com.calnelor.apollo.janus.standalone.service.IMessageOverstockRecordService;
import com.calnelor.apollo.janus.standalone.service.IMessageOverstockStaticsService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

//消息处理 滞压统计
@Service
public class MessageOverstockStaticsServiceImpl extends ServiceImpl<MessageOverstockStaticsMapper, MessageOverstockStatics> implements IMessageOverstockStaticsService,InitializingBean {

	private static final Logger log = LoggerFactory.getLogger(MessageOverstockStaticsServiceImpl.class);
	/**
	 * Published totals read by the getters. queryFromDb replaces the whole map instead of updating
	 * it, and volatile makes each new reference visible to reader threads.
	 */
	private static volatile Map<String ,Integer> mqOverstockStaticsMap = new ConcurrentHashMap<>();//mq滞压统计
	private static volatile Map<String ,Integer> dbOverstockStaticsMap = new ConcurrentHashMap<>();//db滞压统计
	/**
	 * Pending deltas since the last storeToDb. Entries may be negative, and the field is swapped
	 * for an empty map on each flush.
	 */
	private static volatile Map<String ,Integer> mqOverstockStaticsMapTemp = new ConcurrentHashMap<>();//mq滞压统计
	private static volatile Map<String ,Integer> dbOverstockStaticsMapTemp = new ConcurrentHashMap<>();//db滞压统计
	/**
	 * Guards the temp map field references as well as their contents; every writer and the swap in
	 * storeToDb take it.
	 */
	private static final Object TEMP_LOCK = new Object();
	@Autowired
	private IMessageOverstockRecordService overstockRecordService;
	@Autowired
	private ConsistJobLockServiceImpl lockService;
	@Override
	public Integer increaseMq(String clientId) {
		// The lock is needed even though ConcurrentHashMap.compute is atomic. Without it a writer
		// could fetch the old map reference just before storeToDb swaps it, and its count could
		// land after storeToDb has begun reading that map.
		synchronized (TEMP_LOCK) {
		return mqOverstockStaticsMapTemp.compute(clientId,(k,v) -> {
			if(v == null){
				return 1;
			}
			return v + 1;
		}) ;
		}
	}

	@Override
	public Integer decreaseMq(String clientId) {
		synchronized (TEMP_LOCK) {
		return mqOverstockStaticsMapTemp.compute(clientId,(k,v) -> {
			if(v == null){
				// A decrease with no pending entry starts at -1, so a delta can go negative, and
				// it lowers the client's total when queryFromDb sums the records.
				return -1;
			}
			return v - 1;
		}) ;
		}
	}


	@Override
	public Integer overstockSizeMq(String clientId) {
		// Reads the published totals, not the temp deltas. A change from increaseMq appears here
		// only after storeToDb has written it and a later queryFromDb has reloaded it; unknown
		// clients report 0.
		Integer overstockSize = mqOverstockStaticsMap.get(clientId);
		if(overstockSize == null){
			overstockSize = 0 ;
		}
		return overstockSize;
	}

	@Override
	public Map<String, Integer> overstockStaticsMapMq() {
		// Returns the live map itself, so a caller that keeps it holds a snapshot, because
		// queryFromDb installs a new map instead of changing this one.
		return mqOverstockStaticsMap;
	}

	@Override
	public Integer increaseDb(String clientId) {
		synchronized (TEMP_LOCK) {
		return dbOverstockStaticsMapTemp.compute(clientId,(k,v) -> {
			if(v == null){
				return 1;
			}
			return v + 1;
		}) ;
		}
	}

	@Override
	public Integer decreaseDb(String clientId) {
		synchronized (TEMP_LOCK) {
		return dbOverstockStaticsMapTemp.compute(clientId,(k,v) -> {
			if(v == null){
				return -1;
			}
			return v - 1;
		}) ;
		}
	}

	@Override
	public Integer overstockSizeDb(String clientId) {
		Integer overstockSize = dbOverstockStaticsMap.get(clientId);
		if(overstockSize == null){
			overstockSize = 0 ;
		}
		return overstockSize;
	}

	@Override
	public Map<String, Integer> overstockStaticsMapDb() {
		return dbOverstockStaticsMap;
	}

	/**
	 * Flushes whatever deltas are pending, stamped with the current second; storeToDb's one-second
	 * sleep applies here too.
	 */
	public void stopTask() {
		log.info("stopTask ");
		try{
			Date now = new Date();
			String createdTime = DateUtils.format(now,"yyyy-MM-dd HH:mm:ss") ;
			storeToDb(createdTime) ;
		}catch(Exception e){
			log.error("storeToDb error, {}",ErrorUtils.getStackMsg(e));
		}
	}

	public void addBatch(List<MessageOverstockStatics> list) {
		 baseMapper.addBatch(list);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		log.info("startTask");
		// Loading before the thread starts fills the published maps, so the getters have totals
		// from the first call on.
		queryFromDb();
		new Thread( () -> {
			try{
				Integer count = 1;
				for(;;){
					Date now = new Date();
					String createdTime = DateUtils.format(now,"yyyy-MM-dd HH:mm:ss") ;
					storeToDb(createdTime);
					// count runs from 1 to 10 and reaches 11 on the eleventh pass, so queryFromDb
					// runs on passes 11, 21, 31 and so on. With storeToDb sleeping a second each
					// pass, that is roughly every ten seconds.
					if(count > 10){
						count = 1;
						queryFromDb();
					}
					count++;
				}
			}catch(Exception e){
				log.error("MessageOverstockStatics error: {}", ErrorUtils.getStackMsg(e));
			}
		},"MessageOverstockStaticsServiceImplStoreToDb" ).start();
	}

	public Map<String, Map<String, Integer>> queryFromDb() {
		Map<String, Map<String, Integer>> resultMap = new HashMap<>();
		try{
			// Totals are built in fresh local maps and assigned to the fields only at the end, so
			// readers never see a half-built map, and a failure part way through keeps the
			// previous totals.
			Map<String ,Integer> mqOverstockStaticsMapQuery = new ConcurrentHashMap<>();
			Map<String ,Integer> dbOverstockStaticsMapQuery = new ConcurrentHashMap<>();
			Date now = new Date();
			String createdTime = DateUtils.format(now,"yyyy-MM-dd HH:mm:ss") ;
			log.info("queryFromDb");
			Date twoSecondsBeforeDate = DateUtils.addDateSeconds(now, -2);
			String twoSecondsBeforeDateStr = DateUtils.format(twoSecondsBeforeDate,"yyyy-MM-dd HH:mm:ss") ;
			// Stored daily statistics give each client's base values; if a client appears in more
			// than one row, the last row's values win.
			List<MessageOverstockStatics> statics = baseMapper.statics("","");
			if(CollectionUtils.isNotEmpty(statics)){
				for(MessageOverstockStatics item : statics){
					mqOverstockStaticsMapQuery.put(item.getClientProjectId(),item.getMqOverstockNum());
					dbOverstockStaticsMapQuery.put(item.getClientProjectId(),item.getDbOverstockNum());
				}
			}
			// Record deltas are added on top. The second argument sits where storeToDb passes an
			// end time, so records from the last two seconds are left out; for example, a daily
			// value of 5 plus records of 2 and -1 gives 6.
			List<MessageOverstockRecord> records = overstockRecordService.statics("",twoSecondsBeforeDateStr);
			if(CollectionUtils.isNotEmpty(records)){
				for(MessageOverstockRecord record : records){
					String clientId = record.getClientProjectId();
					mqOverstockStaticsMapQuery.compute(clientId, (k,v) -> {
						return v == null ? record.getMqOverstockNum() : v + record.getMqOverstockNum() ;
					});

					dbOverstockStaticsMapQuery.compute(clientId, (k,v) -> {
						return v == null ? record.getDbOverstockNum() : v + record.getDbOverstockNum() ;
					});

				}
			}
			mqOverstockStaticsMap = mqOverstockStaticsMapQuery;
			dbOverstockStaticsMap = dbOverstockStaticsMapQuery;
			resultMap.put("mqOverstockStaticsMap", mqOverstockStaticsMap);
			resultMap.put("dbOverstockStaticsMap", dbOverstockStaticsMap);
		}catch(Exception e){
			log.error("queryFromDb error: {}", ErrorUtils.getStackMsg(e));
		}
		// On failure the returned map is empty and the published fields keep their previous maps.
		return resultMap;
	}

	public boolean storeToDb(String createdTime) {
		try{
			Map<String ,Integer> mqOverstockStaticsMaptoSave;
			Map<String ,Integer> dbOverstockStaticsMapTemptoSave;
			// Swapping under TEMP_LOCK hands the filled maps to this thread alone, and later
			// increases and decreases go into the new empty maps for the next tick.
			synchronized (TEMP_LOCK) {
				mqOverstockStaticsMaptoSave = mqOverstockStaticsMapTemp;
				dbOverstockStaticsMapTemptoSave = dbOverstockStaticsMapTemp;
				mqOverstockStaticsMapTemp = new ConcurrentHashMap<>();
				dbOverstockStaticsMapTemp = new ConcurrentHashMap<>();
			}
			Date now = new Date();
			Map<String, MessageOverstockRecord> staticsMap = new HashMap<>();
			List<MessageOverstockRecord> list = new ArrayList<>();
			// The first pass starts with an empty staticsMap, so each MQ entry creates its own
			// record with a DB count of 0 and an id made of the current yyyyMMdd followed by a
			// snowflake id.
			if(mqOverstockStaticsMaptoSave != null && mqOverstockStaticsMaptoSave.size() > 0 ){
				Iterator<Map.Entry<String, Integer>> iterator = mqOverstockStaticsMaptoSave.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, Integer> entry = iterator.next();
					String clientProjectId = entry.getKey();
					MessageOverstockRecord e = staticsMap.get(clientProjectId);
					if(e == null){
						e = new MessageOverstockRecord();
						e.setClientProjectId(clientProjectId);
						String ymd = DateUtils.format(now,"yyyyMMdd");
						String id = ymd + SnowflakeIdWorker.getId() ;
						e.setId(id);
						e.setMqOverstockNum(entry.getValue());
						e.setDbOverstockNum(0);
						e.setCreatedTime(createdTime);
						staticsMap.put(clientProjectId,e);
						list.add(e);
					}
				}
			}
			if(dbOverstockStaticsMapTemptoSave != null && dbOverstockStaticsMapTemptoSave.size() > 0 ){
				Iterator<Map.Entry<String, Integer>> iterator = dbOverstockStaticsMapTemptoSave.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, Integer> entry = iterator.next();
					String clientProjectId = entry.getKey();
					MessageOverstockRecord e = staticsMap.get(clientProjectId);
					if(e == null){
						e = new MessageOverstockRecord();
						e.setClientProjectId(clientProjectId);
						String ymd = DateUtils.format(new Date(),"yyyyMMdd");
						String id = ymd + SnowflakeIdWorker.getId() ;
						e.setId(id);
						e.setMqOverstockNum(0);
						e.setDbOverstockNum(entry.getValue());
						e.setCreatedTime(createdTime);
						staticsMap.put(clientProjectId,e);
						list.add(e);
					}else{
						e.setDbOverstockNum(entry.getValue());
					}
				}
			}
			if(list.size() > 0){
				log.info("storeToDb ,size:{}",list.size());
				overstockRecordService.saveBatchData(list);
			}else{
				log.info("no data storeToDb");
			}

			// createdTime has the form yyyy-MM-dd HH:mm:ss, so this matches only the seconds
			// 00:00:01 to 00:00:04 just after midnight. Because the loop ticks about once a
			// second, several ticks can fall inside this window.
			boolean canstatics = createdTime.endsWith("00:00:01") || createdTime.endsWith("00:00:02") || createdTime.endsWith("00:00:03") || createdTime.endsWith("00:00:04") || createdTime.endsWith("00:00:04") ;
			if(canstatics){
				log.info("canstatics come in ");
				Date yesterDay = DateUtils.addDateDays(now,-1);
				String ymd = DateUtils.format(yesterDay,"yyyy-MM-dd");
				// The key carries yesterday's date as yyyyMMdd, so every tick in the window asks
				// for the same key, and the rollup runs only when setnx returns true.
				String lockKey = "janus:standalone:overStock:statics:" + ymd.replace("-","");
				boolean flag = lockService.setnx(lockKey, lockKey, 10 * 60) ;
				log.info("lockKey:{}, ymd,{} flag, {} ",lockKey,ymd,flag);
				if(flag){
					String startTime = ymd + " 00:00:00" ;
					String  endTime  = ymd + " 23:59:59" ;
					List<MessageOverstockRecord> records = overstockRecordService.statics(startTime,endTime) ;
					if(records != null && records.size() > 0){
						List<MessageOverstockStatics> listToSave = new ArrayList<>();
						for(MessageOverstockRecord record : records){
							MessageOverstockStatics overstockStatics = new MessageOverstockStatics();
							// Each summary row copies the record's fields by matching property
							// names. It then gets an id prefixed with yesterday's date in
							// yyyy-MM-dd form and a created time of that day's midnight.
							BeanUtils.copyProperties(record,overstockStatics);
							String id = ymd + SnowflakeIdWorker.getId() ;
							overstockStatics.setId(id);
							overstockStatics.setCreatedTime(startTime);
							listToSave.add(overstockStatics);
						}
						addBatch(listToSave);
						// Records are removed only after the summary insert; if addBatch throws,
						// the removal is skipped and queryFromDb keeps counting those records.
						overstockRecordService.removeBatchData(startTime,endTime);
					}
				}
			}else{
				log.info("canstatics cann't come in ,{} ",createdTime );
			}
			return true ;
		}catch(Exception e){
			log.error("storeToDb error: {}", ErrorUtils.getStackMsg(e));
		}catch(Error e){
			log.error("storeToDb error: {}", ErrorUtils.getStackMsg(e));
		}finally{
			try {
				// The sleep in finally paces every call, whether it succeeds or fails, and sets
				// the roughly one-second tick of the background loop.
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// false reports a failed tick; the deltas swapped out at its start are not restored to the
		// temp maps.
		return false ;

	}
}
