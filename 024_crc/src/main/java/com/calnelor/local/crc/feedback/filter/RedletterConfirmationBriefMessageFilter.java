/*
 * Registers a Spring bean that reuses the inherited feedback message filter unchanged and binds
 * its settings from its own property prefix, so each configured filter instance is separate.
 */
package com.calnelor.local.crc.feedback.filter;

import com.calnelor.local.crc.feedback.FeedbackMessageFilter;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@ConfigurationProperties(prefix = "local.feedback.redletter-confirmation-brief.message-filter")
public class RedletterConfirmationBriefMessageFilter extends FeedbackMessageFilter {
    //红字信息表发票下发过滤过滤
}
