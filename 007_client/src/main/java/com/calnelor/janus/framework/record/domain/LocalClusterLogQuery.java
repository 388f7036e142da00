package com.calnelor.janus.framework.record.domain;

import lombok.Data;

/**
 * 集成平台下发的属地日志查询指令
 */
@Data
public class LocalClusterLogQuery {

    private String uuid;
    private String logLocation;
    private String keyWords;
    private String startTime;
    private String sourceType;
    private String cmdSerialKey;
}
