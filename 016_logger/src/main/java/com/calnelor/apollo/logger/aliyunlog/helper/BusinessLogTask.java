/*
 * Runs an endless loop that takes buffered log lines from ApolloLoggerFactory and sends them to
 * Aliyun log in batches through a producer made by AliyunLogProducer. Each line becomes a LogItem
 * with its full text under log_msg, plus any configured key fields pulled from the line. When the
 * buffer is empty, the loop sleeps and reloads the extra key names from aliyun.log.keys.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

import com.aliyun.openservices.aliyun.log.producer.Producer;
import com.aliyun.openservices.log.common.LogItem;
import com.calnelor.apollo.logger.ApolloLoggerFactory;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessLogTask extends ApolloThread {

	private static Logger LOGGER = LoggerFactory.getLogger(BusinessLogTask.class);
	private List<String> items;
	/**
	 * Default key names extracted from each line; configured names are added to this list but
	 * never removed.
	 */
	private static List<String> keys = new ArrayList<>(Arrays.asList("businessNo", "payLoadId", "msgId", "transNo"));
	private Producer producer;
	private AliyunLogProducer aliyunLogProducer = new AliyunLogProducer();

	private String cache_key;

	public BusinessLogTask() {
		producer = aliyunLogProducer.createProducer();
		
	}

	/**
	 * Each pass drains whatever is buffered into items. An empty drain sleeps 200 ms, then
	 * rechecks the key configuration only when the value differs, ignoring case, from the cached
	 * one. Any Error or Exception is logged and the loop keeps running; the finally block empties
	 * both lists before the next pass.
	 */
	public Object call() {
		items = new ArrayList<String>();
		while (true) {
			List<LogItem> logs = new ArrayList<LogItem>();
			try {
				ApolloLoggerFactory.getFactory().drainTo(items);
				if (CollectionUtils.isEmpty(items)) {

					Thread.sleep(200);
					String keyWord = AliLogConfig.getConfig().getProperty("aliyun.log.keys");
					if (StringUtils.isNotBlank(keyWord) && !keyWord.equalsIgnoreCase(cache_key)) {

						cache_key = keyWord;
						String[] arr = keyWord.split(",");
						if (null != arr && arr.length > 0) {
							keys.addAll(new ArrayList(Arrays.asList(arr)));
							Set<String> set = new HashSet<>(keys);
							// Passing the list through a HashSet removes duplicates but loses the
							// original order of the names.
							keys = new ArrayList<>(set);
						}
					}
					continue;
				}

				for (String item : items) {
					LogItem logItem = new LogItem();
					Map<String, String> keyMap = find(item, keys);
					if (MapUtils.isNotEmpty(keyMap)) for (String key : keyMap.keySet())
							logItem.PushBack(key, keyMap.get(key));
					logItem.PushBack("log_msg", item);
					logs.add(logItem);
					// A line is echoed to the local logger only when local output is enabled or it
					// carries an [ERROR] marker. The first marker found, in the order ERROR, WARN,
					// DEBUG, sets the level; otherwise it is logged at info.
					if (ApolloLoggerFactory.LOCAL_ENABLE || item.contains("[ERROR]")) {
						if (item.contains("[ERROR]")) {
							LOGGER.error(item);
						} else if (item.contains("[WARN]")) {
							LOGGER.warn(item);
						} else if (item.contains("[DEBUG]")) {
							LOGGER.debug(item);
						} else {
							LOGGER.info(item);
						}
					}
				}

				producer.send(aliyunLogProducer.getProject(), aliyunLogProducer.getLogStore(), logs);
			} catch (Error error) {
				LOGGER.error(ErrorUtil.getStackMsg(error));
			} catch (Exception e) {
				LOGGER.error(ErrorUtil.getStackMsg(e));
			} finally {
				items.clear();
				logs.clear();
			}

		}
	}

	/**
	 * The first alternative matches "key":"value" and the second matches "key":value, each ending
	 * at a comma or closing brace. Only names found in fs are kept, and a later match replaces an
	 * earlier one. Example: {"msgId":"abc-1","x":2} with msgId listed gives msgId=abc-1. If
	 * matching fails, the map holds whatever was found before the exception.
	 */
	public Map<String, String> find(String jsonStr, List<String> fs) {
		Matcher matcher;
		Pattern pattern;
		Map<String, String> bs = new HashMap<String, String>();
		try {
			pattern = Pattern.compile(
					"\"([a-zA-z0-9]{0,})\":\"{1}([a-zA-z0-9\\-\\s\\:\\u4e00-\\u9fa5\"]{0,})\"{1}[\\,\\}]{1}|\"([a-zA-z0-9]{0,})\":([a-zA-z0-9\\-\\s\\:\\u4e00-\\u9fa5\"]{0,})[\\,\\}]{1}");

			matcher = pattern.matcher(jsonStr);
			while (matcher.find()) {
				if (matcher.group(1) != null) {
					if (fs.contains(matcher.group(1))) {
						bs.put(matcher.group(1), matcher.group(2));
					}
				} else {
					if (fs.contains(matcher.group(3))) {
						bs.put(matcher.group(3), matcher.group(4));
					}
				}

			}

		} catch (Exception e) {
			LOGGER.error(ErrorUtil.getStackMsg(e));
		}

		return bs;

	}
}
