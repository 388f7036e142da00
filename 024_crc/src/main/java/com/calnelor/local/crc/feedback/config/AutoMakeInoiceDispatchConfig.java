/*
 * Supplies fallback handler beans for auto-make-invoice dispatch, each created only when no bean
 * of the same handler type exists. The before and after defaults are identities on their result
 * and xResult arguments. The permit default lets ok requests through and sends the others to
 * AutoMakeInoiceMessageFilter, and the result default hands the result to SsdpService.execute with
 * "autoMakeInoiceType".
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.AutoMakeInoiceMessageFilter;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.AutoMakeInoiceDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AutoMakeInoiceDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(AutoMakeInoiceDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private AutoMakeInoiceMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(AutoMakeInoiceDispatchAfterHandler.class)
    public AutoMakeInoiceDispatchAfterHandler autoMakeInoiceDispatchAfterHandler(){
        return (xResult, result,  headers) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(AutoMakeInoiceDispatchBeforeHandler.class)
    public AutoMakeInoiceDispatchBeforeHandler autoMakeInoiceDispatchBeforeHandler(){
        return (request, result, headers) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(AutoMakeInoiceDispatchPermitHandler.class)
    public AutoMakeInoiceDispatchPermitHandler autoMakeInoiceDispatchPermitHandler(){
        // Example: a not-ok request whose msg is "X" passes only if the filter's whitelist is
        // empty or holds "*" or "X", and its blacklist holds neither "*" nor "X".
        return request -> request.isOk() || messageFilter.permitAll(request.getMsg());
    }

    @Bean
    @ConditionalOnMissingBean(AutoMakeInoiceDispatchResultHandler.class)
    public AutoMakeInoiceDispatchResultHandler autoMakeInoiceDispatchResultHandler(){
        return (request, result, headers) -> ssdpService.execute("autoMakeInoiceType", result);
    }


}
