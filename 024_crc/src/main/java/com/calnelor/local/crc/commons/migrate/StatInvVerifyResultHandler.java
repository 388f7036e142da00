/*
 * Handles logs whose keyword starts with "Rabbit@verifyResultBack" and binds the message's result
 * object to a verify result entity; the JMS base then fills in its JMS code and message.
 */
package com.calnelor.local.crc.commons.migrate;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.migrate.ApiLogMigrateEventPayload;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvJmsAmountEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyResultEntity;

import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
public class StatInvVerifyResultHandler extends StatInvAbstractJmsHandler {

    /**
     * Order 110 places it between the auth result handler at 100 and the verify request handler at
     * 115.
     */
    @Order(110)
    @Override
    @EventListener
    public void onApiLogEvent(PayloadApplicationEvent<ApiLogMigrateEventPayload> apiLogMigrateEventPayloadEvent) {
        super.onApiLogEvent(apiLogMigrateEventPayloadEvent);
    }

    @Override
    protected boolean isSupport(ApiLogEntity apiLogEntity) {
        return apiLogEntity.getKeyword().startsWith("Rabbit@verifyResultBack");
    }

    @Override
    protected StatInvJmsAmountEntity toStatInvEntity(XResult xResult) {
        // Fields are bound by name from the "result" object, and the invoice status is then taken
        // separately from its status key.
        JSONObject result = xResult.getJSONObject("result");
        StatInvVerifyResultEntity verifyResultEntity = (StatInvVerifyResultEntity) result.toJavaObject(StatInvVerifyResultEntity.class);
        verifyResultEntity.setInvoiceStatus(result.getString("status"));
        return verifyResultEntity;
    }
}
