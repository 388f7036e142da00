package com.calnelor.apollo.janus.standalone.entity;

import java.util.List;

import lombok.Data;

/**
 * 单机版统计中的子项目
 */
@Data
public class StandaloneStaticsChild {

    private String projectId;
    private String projectCode;
    private String projectName;
    private SystemInfo systemInfo;
    private Integer status;
    private Integer percentage;
    private List<StandaloneStaticsDetailsEntity> indicators;
}
