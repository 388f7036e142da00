/*
 * Supplies default handlers for invoice makeout notify dispatch, each registered only when no
 * other bean of its type exists, so an application can replace any one by declaring its own. Two
 * defaults pass data through unchanged, the permit default decides whether a request is admitted,
 * and the result default hands the result to ssdpService.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.InvoiceMakeoutNotifyMessageFilter;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.InvoiceMakeoutNotifyDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InvoiceMakeoutNotifyDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(InvoiceMakeoutNotifyDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private InvoiceMakeoutNotifyMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(InvoiceMakeoutNotifyDispatchAfterHandler.class)
    public InvoiceMakeoutNotifyDispatchAfterHandler invoiceMakeoutNotifyDispatchAfterHandler(){
        // Returns the incoming xResult untouched and ignores result and headers.
        return (xResult, result,  headers) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(InvoiceMakeoutNotifyDispatchBeforeHandler.class)
    public InvoiceMakeoutNotifyDispatchBeforeHandler invoiceMakeoutNotifyDispatchBeforeHandler(){
        // Passes result through as is, while request and headers go unused.
        return (request, result, headers) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(InvoiceMakeoutNotifyDispatchPermitHandler.class)
    public InvoiceMakeoutNotifyDispatchPermitHandler invoiceMakeoutNotifyDispatchPermitHandler(){
        // An ok request is permitted without consulting messageFilter, and only a request that is
        // not ok has its message checked by permitAll.
        return request -> request.isOk() || messageFilter.permitAll(request.getMsg());
    }

    @Bean
    @ConditionalOnMissingBean(InvoiceMakeoutNotifyDispatchResultHandler.class)
    public InvoiceMakeoutNotifyDispatchResultHandler invoiceMakeoutNotifyDispatchResultHandler(){
        // Request and headers are ignored, and only result reaches ssdpService under the fixed
        // name "invoiceMakeoutNotify".
        return (request, result, headers) -> ssdpService.execute("invoiceMakeoutNotify", result);
    }


}
