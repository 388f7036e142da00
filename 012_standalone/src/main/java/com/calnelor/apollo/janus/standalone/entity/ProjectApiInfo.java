package com.calnelor.apollo.janus.standalone.entity;

import lombok.Data;

/**
 * 项目的接口（集成平台下发的 apisEntities）
 */
@Data
public class ProjectApiInfo {

    private String id;
    private String projectId;
    private String name;
    /**
     * 协议 HTTP|TCP
     */
    private String protocol;
    private String contentType;
    private String requestPath;
    private String requestMethod;
    private String routeKey;
    /**
     * 是否校验用户token
     */
    private boolean checkToken;
    /**
     * 是否已授权给其它项目
     */
    private boolean hasAuth;
    /**
     * 是否停用，"2" 停用
     */
    private String isLock;
    private String breakTips;
}
