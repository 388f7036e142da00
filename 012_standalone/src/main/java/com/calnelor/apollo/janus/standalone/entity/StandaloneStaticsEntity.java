package com.calnelor.apollo.janus.standalone.entity;

import java.util.List;

import lombok.Data;

/**
 * 单机版统计（getStandaloneStatics 指令的结果）
 */
@Data
public class StandaloneStaticsEntity {

    private String projectId;
    private String projectCode;
    private String projectName;
    private String selectTimeRange;
    private Integer status;
    /**
     * 成功率
     */
    private Integer percentage;
    private SystemInfo systemInfo;
    private List<StandaloneStaticsDetailsEntity> indicators;
    private List<StandaloneStaticsChild> childs;
    private List<StandaloneStaticsChild> clounds;
}
