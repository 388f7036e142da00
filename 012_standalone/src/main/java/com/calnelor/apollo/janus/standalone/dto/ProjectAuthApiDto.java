/*
 * Holds one row of project API authorization data; Lombok @Data generates the accessors, equals,
 * hashCode and toString from these fields. The unprefixed fields come from the authorization
 * record, and the real-prefixed fields hold the actual API and provider.
 */
package com.calnelor.apollo.janus.standalone.dto;

import lombok.Data;

/**
 * 项目授权的api的dto
 */
@Data
public class ProjectAuthApiDto {
    /*auth表id*/
    private String id;
    /*授权表中指向的api_id*/
    private String apiId;
    /*授权表中的action*/
    private String action;
    /*授权表中的parent_action*/
    private String parentAction;
    private String providerNo;
    /*授权表中的方案商名称*/
    private String providerName;
    /*授权表中的方案商code*/
    private String providerCode;
    /*实际的apiId*/
    private String realApiId;
    /*实际的方案商系统编号*/
    private String realProviderNo;
    /*实际的方案商名称*/
    private String realProviderName;
    /*实际的方案商code*/
    private String realProviderCode;
    private String actionType;
    private String projectId;
    private String projectCode;
    private String projectName;
    private String apiName;
    private String requestPath;
    private String requestMethod;
    private String protocol;
    private String contentType;
    private String routeKey;
    /**
     * Primitive booleans default to false, and Lombok names their getters isCheckToken and
     * isClound.
     */
    private boolean checkToken;
    private boolean clound;
    /*是否锁定，授权表的字段*/
    private String isLock;
    /*锁定提示，授权表字段*/
    private String breakTips;

}
