/*
 * Supplies fallback handler beans for auth-result dispatch; each @ConditionalOnMissingBean method
 * is skipped when the application already defines a bean of that handler type. By default the
 * before handler returns its result argument unchanged and the after handler returns its xResult
 * argument. The result handler passes "authResult" with the result to SsdpService.execute.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.AuthResultMessageFilter;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AuthResultDispatchConfig {

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private AuthResultMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchAfterHandler.class)
    public AuthResultDispatchAfterHandler authResultDispatchAfterHandler(){
        return (xResult, result,  headers) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchBeforeHandler.class)
    public AuthResultDispatchBeforeHandler authResultDispatchBeforeHandler(){
        return (request, result, headers) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchPermitHandler.class)
    public AuthResultDispatchPermitHandler authResultDispatchPermitHandler(){
        // An ok request always passes; a failed one passes only if
        // AuthResultMessageFilter.permitAll accepts its msg, meaning its whitelist matches and its
        // blacklist does not.
        return request -> request.isOk() || messageFilter.permitAll(request.getMsg());
    }

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchResultHandler.class)
    public AuthResultDispatchResultHandler authResultDispatchResultHandler(){
        return (request, result, headers) -> ssdpService.execute("authResult", result);
    }


}
