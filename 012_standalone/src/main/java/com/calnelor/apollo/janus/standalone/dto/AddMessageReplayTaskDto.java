package com.calnelor.apollo.janus.standalone.dto;

import java.util.Map;

import lombok.Data;

/**
 * 新增消息重放任务：按消息id，或按时间范围（start、end）和发布方、订阅方
 */
@Data
public class AddMessageReplayTaskDto {

    private String messageId;
    private String start;
    private String end;
    private String pubProjectCode;
    private String pubCode;
    private String subProjectCode;
    private String content;
    private Map<String, String> properties;
}
