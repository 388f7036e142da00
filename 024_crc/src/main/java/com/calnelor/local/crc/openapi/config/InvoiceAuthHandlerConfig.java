/*
 * Registers a default AuthCheckHandler bean, built only when the context holds no other
 * AuthCheckHandler, so a custom one takes its place.
 */
package com.calnelor.local.crc.openapi.config;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.handler.AuthCheckHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InvoiceAuthHandlerConfig {

    @Bean
    @ConditionalOnMissingBean(AuthCheckHandler.class)
    public AuthCheckHandler authCheckHandler() {
        // Ignores the original and returns XResult.ok() with the request set as its data.
        return (original, request) -> XResult.ok().setData(request);
    }


}
