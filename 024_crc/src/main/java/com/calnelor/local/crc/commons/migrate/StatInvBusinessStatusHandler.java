/*
 * Handles logs whose keyword contains "businessstatus" in any letter case and binds the whole
 * request object to a business status entity, using the first element if the request is an array.
 */
package com.calnelor.local.crc.commons.migrate;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.migrate.ApiLogMigrateEventPayload;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvBusinessStatusEntity;

import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
public class StatInvBusinessStatusHandler extends StatInvAbstractHandler {

    /**
     * Order 121 makes it the last of the numbered handlers, still ahead of the default-ordered
     * ignore handler.
     */
    @Order(121)
    @Override
    @EventListener
    public void onApiLogEvent(PayloadApplicationEvent<ApiLogMigrateEventPayload> apiLogMigrateEventPayloadEvent) {
        super.onApiLogEvent(apiLogMigrateEventPayloadEvent);
    }

    @Override
    protected boolean isSupport(ApiLogEntity apiLogEntity) {
        // Lower-casing the keyword lets both "BusinessStatus" and "BUSINESSSTATUS" match.
        return apiLogEntity.getKeyword().toLowerCase().contains("businessstatus");
    }

    @Override
    protected StatInvAbstractEntity toStatInvEntity(JSONObject request) {
        return request.toJavaObject(StatInvBusinessStatusEntity.class);
    }
}
