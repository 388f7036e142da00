/*
 * Carries one authorization grant for an API action, with the provider, local alias, forced URL,
 * rate quota, service type, proxy and lock state. It has no table annotation and is not
 * Serializable.
 */
package com.calnelor.apollo.janus.standalone.entity;

import lombok.Data;

@Data
public class ProjectAuthApiInfo {

    /**
     * 每一次授权生成的唯一授权Id
     */
    private String id;
    /**
     * 唯一ApiId
     */
    private String apiId;

    /**
     * Every field except maxAccess is a String, so flags such as isLock hold text values, not
     * booleans.
     */
    private String projectId;
    /**
     * 工程Action名称
     */
    private String action;
    /**
     * 唯一的提供者编码
     */
    private String providerNo;
    /**
     * 别名，用于自定义工程对接使用,通常使用apiId，如果占用可以设置为其他
     */
    private String localApiId;

    /**
     * Action类型（user=用户，admin=管理员）
     */
    private String actionType;
    /**
     * 强制转发地址，设为标识该Action一直通过此URI发起API
     */
    private String diyUrl;
    /**
     * 每秒可请求次数，在api本身限制的基础配置再去分配下去
     */
    private int maxAccess;

    /**
     * 服务类型，API|WEBSERVICE
     */
    private String serviceType;

    /**
     * API接口名称
     */
    private String terminalName;

    /**
     * 服务提供者 即承载接口的项目名称，非唯一
     */
    private String providerName;
    /**
     * 接口名称
     */
    private String apiName;

    /**
     * 代理转发设置
     */
    private String proxy;

    /**
     * 是否停用
     */
    private String isLock;

    /**
     * 停用提示
     */
    private String breakTips;
}
