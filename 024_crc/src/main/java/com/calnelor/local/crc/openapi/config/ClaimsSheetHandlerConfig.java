/*
 * Supplies a fallback ClaimsSheetInvoiceHandler bean, created only when no other bean of that type
 * is defined, so an application bean overrides it.
 */
package com.calnelor.local.crc.openapi.config;

import com.calnelor.local.crc.openapi.handler.ClaimsSheetInvoiceHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ClaimsSheetHandlerConfig {

    @Bean
    @ConditionalOnMissingBean(ClaimsSheetInvoiceHandler.class)
    public ClaimsSheetInvoiceHandler claimsSheetInvoiceHandler() {
        // Returns null for every claims sheet and business status pair.
        return (claimsSheet, businessStatus) -> null;
    }

}
