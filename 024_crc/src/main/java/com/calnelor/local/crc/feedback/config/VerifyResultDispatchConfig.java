/*
 * Supplies fallback beans for the four verify-result dispatch hooks, each registered only when the
 * context holds no other bean of that handler type. The defaults pass data through unchanged,
 * permit a message when it is ok or when the message filter accepts its text, and hand the
 * argument to ssdpService under the name "verifyResult".
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.VerifyResultMessageFilter;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
public class VerifyResultDispatchConfig {
    @Autowired
    private SsdpService ssdpService;
    @Autowired
    private VerifyResultMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchAfterHandler.class)
    public VerifyResultDispatchAfterHandler verifyResultDispatchAfterHandler() {
        // Returns the dispatch result unchanged, so nothing is post-processed unless another bean
        // replaces this one.
        return (result, message, arguments) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchBeforeHandler.class)
    public VerifyResultDispatchBeforeHandler verifyResultDispatchBeforeHandler() {
        // Passes the incoming argument through as is; the message and the extra arguments are
        // ignored.
        return (message, argument, arguments) -> argument;
    }

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchPermitHandler.class)
    public VerifyResultDispatchPermitHandler verifyResultDispatchPermitHandler() {
        // The filter is consulted only for messages that are not ok. A message is therefore
        // rejected only when it is not ok and the filter does not permit its text.
        return message -> message.isOk() || messageFilter.permitAll(message.getMsg());
    }

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchResultHandler.class)
    public VerifyResultDispatchResultHandler verifyResultDispatchResultHandler() {
        // Only the argument is forwarded, and the value ssdpService.execute returns becomes this
        // handler's result.
        return (message, argument, arguments) -> ssdpService.execute("verifyResult", argument);
    }
}
