/*
 * Supplies fallback handler beans for blacklist-operation result dispatch, each skipped when a
 * bean of its handler type already exists. No message filter is consulted here. The before default
 * narrows the incoming result to its blacklist, the after default returns xResult unchanged, and
 * the result default passes "distBlacklist" and the result to SsdpService.execute.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BlackOpResultDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(BlackOpResultDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchAfterHandler.class)
    public BlackOpResultDispatchAfterHandler blackOpResultDispatchAfterHandler(){
        return (xResult, result,  headers) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchBeforeHandler.class)
    public BlackOpResultDispatchBeforeHandler blackOpResultDispatchBeforeHandler(){
        // Returns only result.getBlacklist() rather than result itself, so a null result here
        // throws NullPointerException.
        return (request, result, headers) -> result.getBlacklist();
    }

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchPermitHandler.class)
    public BlackOpResultDispatchPermitHandler blackOpResultDispatchPermitHandler(){
        // Admits every request regardless of its ok flag or message.
        return request -> true;
    }

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchResultHandler.class)
    public BlackOpResultDispatchResultHandler blackOpResultDispatchResultHandler(){
        return (request, result, headers) -> ssdpService.execute("distBlacklist", result);
    }


}
