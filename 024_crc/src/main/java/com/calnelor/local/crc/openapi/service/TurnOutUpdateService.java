/*
 * Single-method contract that applies a TurnOutRequest update and returns the outcome as an
 * XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.TurnOutRequest;

public interface TurnOutUpdateService {

    XResult updateTurnOut(TurnOutRequest turnOutRequest);
}
