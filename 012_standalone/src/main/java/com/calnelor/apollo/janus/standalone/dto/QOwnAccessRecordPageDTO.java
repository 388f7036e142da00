/*
 * Carries an access-record query's filters and paging values, with Lombok generating accessors,
 * and builds one text key from the filters.
 */
package com.calnelor.apollo.janus.standalone.dto;

import lombok.Data;
import org.springframework.util.StringUtils;

@Data
public class QOwnAccessRecordPageDTO {

    private String clientProjectId;
    private String serverProjectId;
    private String apiId;
    private String action;
    private String succFlag;
    private String serialNo;
    private String start;
    private String end;
    private String ignoreTime;
    private Integer page;
    private Integer limit;

    /**
     * Null or empty input gives an empty string, and anything else is trimmed, so whitespace-only
     * input also ends up empty.
     */
    private String notNullValue(Object val) {
        if (StringUtils.isEmpty(val)) {
            return "";
        }
        String ret = String.valueOf(val);
        return ret.trim();
    }
    /**
     * Joins the cleaned filter values in fixed order with "@@" and leaves empty slots between
     * separators; page, limit and ignoreTime are left out, so queries that differ only in those
     * share one key.
     */
    public String getKey() {
        return  new StringBuilder()
                .append(notNullValue(clientProjectId)).append("@@")
                .append(notNullValue(serialNo)).append("@@")
                .append(notNullValue(serverProjectId)).append("@@")
                .append(notNullValue(apiId)).append("@@")
                .append(notNullValue(action)).append("@@")
                .append(notNullValue(succFlag)).append("@@")
                .append(notNullValue(serialNo)).append("@@")
                .append(notNullValue(start)).append("@@")
                .append(notNullValue(end)).toString();
    }
}
