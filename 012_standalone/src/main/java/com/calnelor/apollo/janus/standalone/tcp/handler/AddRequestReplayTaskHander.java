/*
 * Retry hook for access records: it passes the record to RequestReplayService.replay. It returns
 * true when replay completes normally and false when it throws.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.service.RequestReplayService;
import com.calnelor.janus.framework.record.domain.AccessRecord;
import com.calnelor.janus.framework.record.portal.RecordRetryHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AddRequestReplayTaskHander implements RecordRetryHandler {
    private static final Logger log = LoggerFactory.getLogger(AddRequestReplayTaskHander.class);
    @Autowired
    private RequestReplayService requestReplayService;

    @Override
    public boolean retry(AccessRecord accessRecord) {
        try {
            requestReplayService.replay(accessRecord);
            return true;
        } catch (Exception e) {
            log.info("AddRequestReplayTaskHander error {}", e.getMessage());
            return false;
        }

    }
}
