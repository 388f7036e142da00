package com.calnelor.apollo.janus.standalone.dto;

import com.calnelor.apollo.janus.standalone.entity.ProjectApiInfo;
import com.calnelor.apollo.janus.standalone.entity.SystemInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

/**
 * 项目（本地集群项目 projectType=1，子项目 projectType=2）及其接口、授权
 */
@Data
public class ProjectDto {

    private String id;
    private String code;
    private String name;
    /**
     * 项目服务地址
     */
    private String address;
    private String clientId;
    private String tenantId;
    private String token;
    private String projectType;
    /**
     * IP 白名单
     */
    private List<String> ipList;
    private Map<String, String> routeMap;
    private SystemInfo systemInfo;
    /**
     * 本项目的接口，key：协议@@请求路径
     */
    private Map<String, ProjectApiInfo> api_all_cache = new ConcurrentHashMap<>();
    /**
     * 授权给本项目的子项目接口
     */
    private Map<String, ProjectAuthApiDto> auth_child = new ConcurrentHashMap<>();
    /**
     * 授权给本项目的本地集群项目（云端）接口
     */
    private Map<String, ProjectAuthApiDto> auth_parent = new ConcurrentHashMap<>();
    /**
     * 授权给本项目的 TCP 接口，key：请求路径（pubCode）
     */
    private Map<String, ProjectAuthApiDto> auth_tcp;
    /**
     * 订阅本项目消息的授权，key：pubCode
     */
    private Map<String, Set<ProjectAuthApiDto>> subKeyMap;
}
