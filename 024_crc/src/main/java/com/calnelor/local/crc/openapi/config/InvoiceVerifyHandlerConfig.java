/*
 * Registers a default VerifyRequestHandler bean that Spring Boot creates only when no other
 * VerifyRequestHandler exists, so a custom bean replaces it.
 */
package com.calnelor.local.crc.openapi.config;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.handler.VerifyRequestHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InvoiceVerifyHandlerConfig {

    @Bean
    @ConditionalOnMissingBean(VerifyRequestHandler.class)
    public VerifyRequestHandler verifyRequestHandler() {
        // Ignores the original and returns XResult.ok() with the request set as its data.
        return (original, request) -> XResult.ok().setData(request);
    }

}
