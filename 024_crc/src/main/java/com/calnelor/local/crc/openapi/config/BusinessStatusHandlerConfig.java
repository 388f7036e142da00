/*
 * Registers a default BusinessStatusHandler bean that Spring Boot creates only when no other
 * BusinessStatusHandler is defined, so any application bean replaces it.
 */
package com.calnelor.local.crc.openapi.config;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.handler.BusinessStatusHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BusinessStatusHandlerConfig {

    @Bean
    @ConditionalOnMissingBean(BusinessStatusHandler.class)
    public BusinessStatusHandler businessStatusHandler() {
        // Ignores the original and returns XResult.ok() with the request set as its data.
        return (original, request) -> XResult.ok().setData(request);
    }

}
