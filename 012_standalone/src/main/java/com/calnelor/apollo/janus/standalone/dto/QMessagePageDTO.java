/*
 * Holds message query filters and paging, and builds a text key from the filters.
 */
package com.calnelor.apollo.janus.standalone.dto;

import lombok.Data;
import org.springframework.util.StringUtils;

@Data
public class QMessagePageDTO {
    private String messageId;
    private String serialNo;
    private String transNo;
    private String pubProjectCode;
    private String subProjectCode;
    private String pubCode;
    private Integer status;
    private Integer isReplay;
    private String sourceMessageId;
    private String start;
    private String end;
    //在查询时忽略核对时间
    private String ignoreTime;

    private String orderType;

    private Integer page;

    private Integer limit;

    /**
     * Returns "" for null or "" (Spring's isEmpty check), otherwise the trimmed text, so 7 gives
     * "7" and " a " gives "a".
     */
    private String notNullValue(Object obj) {
        if (StringUtils.isEmpty(obj)) {
            return "";
        }
        String value = String.valueOf(obj);
        return value.trim();
    }

    /**
     * Joins eleven filters with "@@" in fixed order, leaving out ignoreTime, orderType, page and
     * limit. Queries that differ only in those fields share a key, so with only messageId "m1" set
     * the key is "m1" plus ten "@@".
     */
    public String getKey(){
        return notNullValue(messageId)+
                "@@"+ notNullValue(serialNo)+
                "@@"+ notNullValue(transNo)+
                "@@"+ notNullValue(pubProjectCode)+
                "@@"+ notNullValue(pubCode)+
                "@@"+ notNullValue(isReplay)+
                "@@"+ notNullValue(sourceMessageId)+
                "@@"+ notNullValue(subProjectCode)+
                "@@"+ notNullValue(status)+
                "@@"+ notNullValue(start)+
                "@@"+ notNullValue(end);
    }
}
