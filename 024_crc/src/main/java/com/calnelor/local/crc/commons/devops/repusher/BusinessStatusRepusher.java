/*
 * Replays a logged business status update. The stored request JSON is parsed into an
 * InvoiceBusinessStatus and passed again to BusinessStatusService.updateBusinessStatus, and that
 * service's XResult is returned as is. test picks out only entries whose recorded signature names
 * that service method, so this repusher claims one kind of log entry.
 */
package com.calnelor.local.crc.commons.devops.repusher;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.repush.ApiLogRepusher;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.service.BusinessStatusService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *     真实业务状态推送
 * </pre>
 */
@Component
public class BusinessStatusRepusher implements ApiLogRepusher {

    @Autowired
    private BusinessStatusService businessStatusService;

    public XResult repush(ApiLogEntity apiLogEntity) {
        String request = apiLogEntity.getRequest();
        // fastjson maps JSON keys onto InvoiceBusinessStatus properties; keys with other names
        // leave the matching fields unset.
        InvoiceBusinessStatus businessStatus = JSONObject.parseObject(request, InvoiceBusinessStatus.class);
        return businessStatusService.updateBusinessStatus(businessStatus);
    }

    @Override
    public boolean test(ApiLogEntity apiLogEntity) {
        // Comparing from the literal side means a log entry with no signature simply does not
        // match.
        return "BusinessStatusServiceImpl.updateBusinessStatus(..)".equals(apiLogEntity.getSignature());
    }
}
