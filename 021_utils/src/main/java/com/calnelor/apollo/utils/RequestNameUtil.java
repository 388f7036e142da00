/*
 * Turns request-name and routing-rule input into names and destination sets for message routing.
 * getRealRequestNameList parses a JSON array of names and strips a three-character suffix from
 * each. parseDestinationRule matches rule maps against a message header's extra fields, builds the
 * destination set, and may remove entries from the caller's set.
 */
package com.calnelor.apollo.utils;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class RequestNameUtil {

	// 返回真正的请求名字的list（去掉结尾的"Out"）
	public static List<String> getRealRequestNameList(String jsonRequestNames) {
		List<String> requestNameList = null;
		// Blank or null input returns null, not an empty list.
		if (!StringUtils.isBlank(jsonRequestNames)) {
			requestNameList = new ArrayList<>();
			List<String> tmpRequestNameList = JacksonUtil.getInstance().fromJson(jsonRequestNames, List.class);
			for (String requestName : tmpRequestNameList) {
				// Removes the last three characters, whatever they are; e.g. "QueryOut" becomes
				// "Query".
				requestName = requestName.substring(0, requestName.length() - "Out".length());
				requestNameList.add(requestName);
			}
		}
		return requestNameList;
	}

	public static Set<String> parseDestinationRule(SealedMessage.Header header, Set<String> oldDestinationUriList,
			List<Map<String, String>> ruleList) {
		Set<String> destinationList = null;
		Set<String> destinationSet = null;
		if (CollectionUtils.isNotEmpty(ruleList)) {

			destinationSet = new HashSet<>();
			for (Map<String, String> map : ruleList) {
				boolean flag = true;
				// Each key other than the three des_ keys is a condition. A blank value matches
				// anything; otherwise it must equal the header field of the same name.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					switch (entry.getKey()) {
					case "des_ServiceCode":
					case "des_UserID":
					case "des_Inverse":
						break;
					default:
						if (StringUtils.isNotBlank(entry.getValue())) {
							// 如果消息值和路由不同，则标记为路由失败.
							if (!entry.getValue().equals(header.getOthers().get(entry.getKey()))) {
								flag = false;
							}
						}
						break;
					}
				}
				if (flag) {
					// E.g. des_UserID "u1" and des_ServiceCode "s1" give "u1##s1".
					String destination = map.get("des_UserID") + "##"
							+ map.get("des_ServiceCode");
					if ("1".equals(map.get("des_Inverse"))) {
						destinationSet.add(destination);
					} else {
						// A matching rule without des_Inverse "1" removes that destination from
						// the caller's set in place, which changes what broadcast mode copies
						// below.
						oldDestinationUriList.remove(destination);
					}
				}
			}
		}

		// Rule-selected destinations come first. With none, the broadcastany key returns a copy of
		// the remaining old destinations; otherwise the result is null.
		if (null != destinationSet && !destinationSet.isEmpty()) {
			// 返回规则指定的路由
			destinationList = new HashSet<String>(destinationSet);
		} else if (header.getOthers().containsKey("broadcastany")) {
			// 否则，如果设定广播模式，将所有的目标路由都添加到路由队列中
			destinationList = new HashSet<String>(oldDestinationUriList);
		}

		return destinationList;
	}
}
