package com.calnelor.local.base.rest.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 平台 OpenAPI 账号: openapi.normal.&lt;originCode&gt;.*, 没有该来源的账号时用 openapi.normal.default
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "openapi")
public class OpenApiProperties {

    public static final String DEFAULT = "default";

    private Map<String, Normal> normal = new HashMap<>();

    @Getter
    @Setter
    public static class Normal {
        /**
         * 平台 OpenAPI 地址, 如 http://localhost:18091 (openapi.services.paths.* 接在它后面)
         */
        private String baseUrl;
        /**
         * 登录路径, 用 {username, password} 换 xforce-saas-token
         */
        private String url;
        private String username;
        private String password;
    }
}
