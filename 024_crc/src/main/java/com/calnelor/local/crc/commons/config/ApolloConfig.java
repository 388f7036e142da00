package com.calnelor.local.crc.commons.config;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;

import org.springframework.context.annotation.Configuration;

/**
 * apollo配置
 */
@Configuration
@EnableApolloConfig
public class ApolloConfig {
}
