/*
 * Handles logs whose signature, not keyword, contains ".verifyRequest" and reads the invoiceData
 * object of the request into a verify request entity.
 */
package com.calnelor.local.crc.commons.migrate;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.migrate.ApiLogMigrateEventPayload;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;

import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
public class StatInvVerifyRequestHandler extends StatInvAbstractHandler {

    /**
     * Order 115 runs it after the verify result handler and before the business status handler.
     */
    @Order(115)
    @Override
    @EventListener
    public void onApiLogEvent(PayloadApplicationEvent<ApiLogMigrateEventPayload> apiLogMigrateEventPayloadEvent) {
        super.onApiLogEvent(apiLogMigrateEventPayloadEvent);
    }

    @Override
    protected boolean isSupport(ApiLogEntity apiLogEntity) {
        return apiLogEntity.getSignature().contains(".verifyRequest");
    }

    @Override
    protected StatInvAbstractEntity toStatInvEntity(JSONObject request) {
        // A request wrapped in a BUS_DATA object is unwrapped first, so both the wrapped and the
        // bare shape are read; a null result leaves the Optional empty.
        if(request.containsKey("BUS_DATA")){
            request = request.getJSONObject("BUS_DATA");
        }
        return request.getObject("invoiceData", StatInvVerifyRequestEntity.class);
    }
}
