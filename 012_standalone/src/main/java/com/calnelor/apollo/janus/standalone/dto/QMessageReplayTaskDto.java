package com.calnelor.apollo.janus.standalone.dto;

import lombok.Data;

/**
 * 消息重放子任务查询：表 tableName 中 id 大于 offset 的消息，每次 limitage 条
 */
@Data
public class QMessageReplayTaskDto {

    private String start;
    private String end;
    private String tableName;
    private String offset;
    private int startPage;
    private int limitage;
    private String pubProjectCode;
    private String pubCode;
    private String subProjectCode;
}
