/*
 * Claims logs whose keyword starts with SSDP@, Rabbit@, OpenAPI@ or claimsSheetUpdate@ and
 * converts none of them. The payload records this handler class but gets no result entity.
 */
package com.calnelor.local.crc.commons.migrate;

import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.migrate.ApiLogMigrateEventPayload;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;

import java.util.Optional;

import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
public class StatInvIgnoreHandler extends StatInvAbstractHandler {

    @Override
    protected boolean isSupport(ApiLogEntity apiLogEntity) {
        String keyword = apiLogEntity.getKeyword();
        return keyword.startsWith("SSDP@") ||
                keyword.startsWith("Rabbit@") ||
                keyword.startsWith("OpenAPI@") ||
                keyword.startsWith("claimsSheetUpdate@");
    }

    @Order()
    @Override
    @EventListener
    public void onApiLogEvent(PayloadApplicationEvent<ApiLogMigrateEventPayload> apiLogMigrateEventPayloadEvent) {
        super.onApiLogEvent(apiLogMigrateEventPayloadEvent);
    }

    @Override
    protected Optional<StatInvAbstractEntity> toStatInvEntity(ApiLogEntity apiLogEntity) {
        // Skips request and response parsing entirely, so malformed log bodies under these
        // prefixes cause no parse errors here.
        return Optional.empty();
    }
}
