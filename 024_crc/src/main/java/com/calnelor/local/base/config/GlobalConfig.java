package com.calnelor.local.base.config;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 全局配置: local.global.*
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "local.global")
public class GlobalConfig {

    /**
     * 租户代码
     */
    private String tenantCode;

    /**
     * 客户编号(也是平台下发消息的队列名)
     */
    private String customerNo;
}
