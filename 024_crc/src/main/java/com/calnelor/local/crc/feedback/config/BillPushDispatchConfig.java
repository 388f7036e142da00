/*
 * Supplies fallback handler beans for bill-push dispatch; defining any of these handler types
 * elsewhere in the context suppresses the matching default here. The defaults leave result and
 * xResult unchanged in the before and after stages and admit ok requests or those whose msg
 * BillPushMessageFilter permits. The result default forwards the result to SsdpService.execute
 * with "billPush".
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.BillPushMessageFilter;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BillPushDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(BillPushDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private BillPushMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(BillPushDispatchAfterHandler.class)
    public BillPushDispatchAfterHandler billPushDispatchAfterHandler(){
        // Returns xResult as is; result and headers are ignored.
        return (xResult, result,  headers) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(BillPushDispatchBeforeHandler.class)
    public BillPushDispatchBeforeHandler billPushDispatchBeforeHandler(){
        // Returns result as is; request and headers are ignored.
        return (request, result, headers) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(BillPushDispatchPermitHandler.class)
    public BillPushDispatchPermitHandler billPushDispatchPermitHandler(){
        // BillPushMessageFilter is also injected by InvoiceMakeoutNotifyDispatchConfig, so
        // changing its lists affects both permit checks.
        return request -> request.isOk() || messageFilter.permitAll(request.getMsg());
    }

    @Bean
    @ConditionalOnMissingBean(BillPushDispatchResultHandler.class)
    public BillPushDispatchResultHandler billPushDispatchResultHandler(){
        return (request, result, headers) -> ssdpService.execute("billPush", result);
    }


}
