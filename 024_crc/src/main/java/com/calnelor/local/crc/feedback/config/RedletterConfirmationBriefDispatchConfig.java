/*
 * Supplies fallback handler beans for red-letter confirmation brief dispatch; an application bean
 * of any of these handler types replaces the matching default. The before and after defaults pass
 * result and xResult through unchanged, and the permit default accepts every request. The result
 * default calls SsdpService.execute with "redletterConfirmationBriefEvent" and the result.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.RedletterConfirmationBriefMessageFilter;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.RedletterConfirmationBriefDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RedletterConfirmationBriefDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(RedletterConfirmationBriefDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private RedletterConfirmationBriefMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(RedletterConfirmationBriefDispatchAfterHandler.class)
    public RedletterConfirmationBriefDispatchAfterHandler redletterConfirmationBriefDispatchAfterHandler(){
        // Returns xResult unchanged; result and headers are not read.
        return (xResult, result,  headers) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(RedletterConfirmationBriefDispatchBeforeHandler.class)
    public RedletterConfirmationBriefDispatchBeforeHandler redletterConfirmationBriefDispatchBeforeHandler(){
        // Returns result unchanged; request and headers are not read.
        return (request, result, headers) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(RedletterConfirmationBriefDispatchPermitHandler.class)
    public RedletterConfirmationBriefDispatchPermitHandler redletterConfirmationBriefDispatchPermitHandler(){
        // Returns true even when the request is not ok, and reads nothing from it; a custom
        // RedletterConfirmationBriefDispatchPermitHandler bean is the way to restrict this.
        return request -> true;
    }

    @Bean
    @ConditionalOnMissingBean(RedletterConfirmationBriefDispatchResultHandler.class)
    public RedletterConfirmationBriefDispatchResultHandler redletterConfirmationBriefDispatchResultHandler(){
        // The result is passed on as received, with no mapping in this handler.
        return (request, result, headers) -> ssdpService.execute("redletterConfirmationBriefEvent", result);
    }


}
