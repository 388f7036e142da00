/*
 * Forwards a turn-out update request unchanged through the inherited doPost, with annotations
 * adding an API log entry and turn-out statistics for the call.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.commons.aspect.StatInvPurTurnOut;
import com.calnelor.local.crc.openapi.domain.TurnOutRequest;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.TurnOutUpdateService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TurnOutUpdateServiceImpl extends XRestClientSupport implements TurnOutUpdateService {
    /**
     * Stores the updateTurnOut path in the inherited uriPath field.
     */
    @Value("${openapi.services.paths.updateTurnOut}")
    public void setUriPath(String uriPath) {
        super.uriPath = uriPath;
    }

    /**
     * The log key is "turnOut@" followed by the type, "@", the invoice code, "_" and the number;
     * type "1", code "044" and number "123" give "turnOut@1@044_123". The statistics annotation
     * takes type, amount, period and invoice identity from the request.
     */
    @Override
    @ApiLog("turnOut@#{#p0.turnOutType+'@'+ #p0.invoiceCode+'_'+ #p0.invoiceNo}")
    @StatInvPurTurnOut(turnOutType = "#{#p0.turnOutType}", turnOutAmount = "#{#p0.turnOutAmount}", turnOutPeriod  = "#{#p0.turnOutPeriod}",
            identify = @StatInvIdentity(invoiceCode = "#{#p0.invoiceCode}",invoiceNo = "#{#p0.invoiceNo}"))
    public XResult updateTurnOut(final TurnOutRequest turnOutRequest) {
        return doPost(turnOutRequest);
    }
}
