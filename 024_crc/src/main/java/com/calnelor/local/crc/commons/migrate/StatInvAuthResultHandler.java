/*
 * Handles logs whose keyword starts with "Rabbit@authResultBack" and turns the result object of
 * the message into an auth result entity; the JMS base adds the message's code and text.
 */
package com.calnelor.local.crc.commons.migrate;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.migrate.ApiLogMigrateEventPayload;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAuthResultEntity;
import com.calnelor.local.crc.commons.domain.StatInvJmsAmountEntity;

import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
public class StatInvAuthResultHandler extends StatInvAbstractJmsHandler {

    /**
     * Order 100 puts this listener ahead of the other handlers here: 110, 115 and 121, plus the
     * default-ordered ignore handler.
     */
    @Order(100)
    @Override
    @EventListener
    public void onApiLogEvent(PayloadApplicationEvent<ApiLogMigrateEventPayload> apiLogMigrateEventPayloadEvent) {
        super.onApiLogEvent(apiLogMigrateEventPayloadEvent);
    }

    @Override
    protected boolean isSupport(ApiLogEntity apiLogEntity) {
        return apiLogEntity.getKeyword().startsWith("Rabbit@authResultBack");
    }

    @Override
    protected StatInvJmsAmountEntity toStatInvEntity(XResult xResult) {
        // The "result" object is bound to the entity by field name, then tax period and invoice
        // status are set explicitly from its authTaxPeriod and status keys.
        JSONObject result = xResult.getJSONObject("result");
        StatInvAuthResultEntity authResultEntity = (StatInvAuthResultEntity) result.toJavaObject(StatInvAuthResultEntity.class);
        authResultEntity.setTaxPeriod(result.getString("authTaxPeriod"));
        authResultEntity.setInvoiceStatus(result.getString("status"));
        return authResultEntity;
    }
}
