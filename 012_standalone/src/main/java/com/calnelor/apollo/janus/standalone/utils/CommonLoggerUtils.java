/*
 * Logs a request record either as a short summary line or as a full detail dump, chosen per call.
 * Comma-separated provider and consumer codes from configuration are parsed into sets the first
 * time they are needed. A record whose provider code or consumer code is in its set gets the
 * detail text; any other record gets the summary. The map overload builds both texts from a record
 * and hands them to the five-argument overload.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CommonLoggerUtils {

    @Value("${logging.details.provider-codes}")
    private String providerCodeStr;

    @Value("${logging.details.consumer-codes}")
    private String consumerCodeStr;

    /**
     * Stays null until init parses a non-blank setting, and while it is null no provider code can
     * match.
     */
    private Set<String> providerCodes = null;

    private Set<String> consumerCodes = null;

    /**
     * Runs on every log call, but the null check means each setting is parsed only once. A blank
     * setting is never parsed, so its set stays null. Example: "A, B,,C" yields {A, B, C}, because
     * blank pieces are skipped and the rest are trimmed.
     */
    private void init() {
        if (StringUtils.isNotBlank(providerCodeStr) && providerCodes == null) {
            providerCodes = new HashSet<>();
            String[] arr = providerCodeStr.split(",");
            for (String temp : arr) {
                if (StringUtils.isNotBlank(temp)) {
                    providerCodes.add(temp.trim());
                }
            }
        }
        if (StringUtils.isNotBlank(consumerCodeStr) && consumerCodes == null) {
            consumerCodes = new HashSet<>();
            String[] arr = consumerCodeStr.split(",");
            for (String temp : arr) {
                if (StringUtils.isNotBlank(temp)) {
                    consumerCodes.add(temp.trim());
                }
            }
        }

    }

    public void info(Logger logger, String providerCode, String consumerCode, String logSummary, String logDetail) {
        init();
        // Blank codes never match. The stored codes are trimmed but the argument is not, so " A"
        // does not match "A".
        boolean containsProvider = StringUtils.isNotBlank(providerCode) && providerCodes != null && providerCodes.contains(providerCode);
        boolean containsConsumer = StringUtils.isNotBlank(consumerCode) && consumerCodes != null && consumerCodes.contains(consumerCode);

        if (containsProvider || containsConsumer) { // 输出详细日志
            logger.info(logDetail);
        } else {
            logger.info(logSummary);
        }
    }

    public void info(Logger logger, Map<String, String> recordMap) {
        init();
        // The record's projectCode serves as the consumer code. Keys read through getMapValue
        // become empty strings when missing, while a missing uri or requestTime is read directly
        // and prints as "null" in the summary.
        String consumerCode = getMapValue(recordMap, "projectCode");
        String providerCode = getMapValue(recordMap, "providerCode");
        String serialNo = getMapValue(recordMap, "serialNo");
        String uri = recordMap.get("uri");
        String requestTime = recordMap.get("requestTime");

        String logSummary = "consumerCode:" + consumerCode + ", providerCode:" + providerCode + ", serialNo:" + serialNo + ", uri:" + uri
                + ", requestTime:" + requestTime;
        String logDetail = JacksonUtil.getInstance().toJson(recordMap);

        info(logger, providerCode, consumerCode, logSummary, logDetail);
    }

    /**
     * 获取map里面的值
     *
     * @param map   map
     * @param key   key
     * @return String类型的value
     */
    private String getMapValue(Map map, String key) {
        return map.get(key) == null ? "" : String.valueOf(map.get(key));
    }
}
