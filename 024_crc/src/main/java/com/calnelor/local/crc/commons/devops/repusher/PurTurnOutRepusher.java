/*
 * Replays a logged turn-out update. The recorded request JSON is parsed into a TurnOutRequest and
 * sent again to TurnOutUpdateService.updateTurnOut, and that service's XResult is returned
 * unchanged. test accepts only entries logged under that service method's signature.
 */
package com.calnelor.local.crc.commons.devops.repusher;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.repush.ApiLogRepusher;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.TurnOutRequest;
import com.calnelor.local.crc.openapi.service.TurnOutUpdateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *     真实转出推送
 * </pre>
 */
@Component
public class PurTurnOutRepusher implements ApiLogRepusher {

    @Autowired
    private TurnOutUpdateService turnOutUpdateService;

    public XResult repush(ApiLogEntity apiLogEntity) {
        String request = apiLogEntity.getRequest();
        // fastjson fills only the TurnOutRequest properties whose names match the stored JSON
        // keys.
        TurnOutRequest turnOutRequest = JSONObject.parseObject(request, TurnOutRequest.class);
        return turnOutUpdateService.updateTurnOut(turnOutRequest);
    }

    @Override
    public boolean test(ApiLogEntity apiLogEntity) {
        // Exact match with the literal first, so a missing signature yields false.
        return "TurnOutUpdateServiceImpl.updateTurnOut(..)".equals(apiLogEntity.getSignature());
    }
}
