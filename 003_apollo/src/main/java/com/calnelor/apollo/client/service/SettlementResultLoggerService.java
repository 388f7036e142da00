/*
 * Declares save, update and updateParam for SettlementResultLoggerWithBLOBs records, plus a lookup
 * filtered by a map that returns typed records.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;

import java.util.List;
import java.util.Map;

public interface SettlementResultLoggerService {

    void save(SettlementResultLoggerWithBLOBs settlementResultLogger);

    void update(SettlementResultLoggerWithBLOBs settlementResultLogger);

    void updateParam(SettlementResultLoggerWithBLOBs settlementResultLog);

    List<SettlementResultLoggerWithBLOBs> selectByParam(Map<String, Object> map);
}
