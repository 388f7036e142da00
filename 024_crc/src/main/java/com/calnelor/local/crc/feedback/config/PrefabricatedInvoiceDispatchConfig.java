/*
 * Supplies fallback handler beans for prefabricated-invoice dispatch, each registered only if no
 * bean of the same handler type is already defined. The before default returns its result
 * argument, the after default returns xResult, and the permit default accepts every request. The
 * result default passes "preInvoiceNotifyEvent" with the result to SsdpService.execute.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.PrefabricatedInvoiceMessageFilter;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.PrefabricatedInvoiceDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PrefabricatedInvoiceDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(PrefabricatedInvoiceDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private PrefabricatedInvoiceMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(PrefabricatedInvoiceDispatchAfterHandler.class)
    public PrefabricatedInvoiceDispatchAfterHandler prefabricatedInvoiceDispatchAfterHandler(){
        // Identity on xResult; result and headers are not read.
        return (xResult, result,  headers) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(PrefabricatedInvoiceDispatchBeforeHandler.class)
    public PrefabricatedInvoiceDispatchBeforeHandler prefabricatedInvoiceDispatchBeforeHandler(){
        // Identity on result; request and headers are not read.
        return (request, result, headers) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(PrefabricatedInvoiceDispatchPermitHandler.class)
    public PrefabricatedInvoiceDispatchPermitHandler prefabricatedInvoiceDispatchPermitHandler(){
        // Accepts failed requests too, so by default no msg-based whitelist or blacklist check
        // applies to this dispatch type; a custom PrefabricatedInvoiceDispatchPermitHandler bean
        // replaces this default.
        return request -> true;
    }

    @Bean
    @ConditionalOnMissingBean(PrefabricatedInvoiceDispatchResultHandler.class)
    public PrefabricatedInvoiceDispatchResultHandler prefabricatedInvoiceDispatchResultHandler(){
        return (request, result, headers) -> ssdpService.execute("preInvoiceNotifyEvent", result);
    }


}
