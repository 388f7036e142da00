/*
 * Declares persistence for SettlementUploadLoggerWithBLOBs records: save, update, delete by
 * Integer id, two map-filtered typed lookups, one untyped lookup and updateYJKP.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SettlementUploadLoggerWithBLOBs;

import java.util.List;
import java.util.Map;

public interface SettlementUploadLoggerService {

    void save(SettlementUploadLoggerWithBLOBs settlementUploadLogger);

    void update(SettlementUploadLoggerWithBLOBs settlementUploadLogger);

    List<SettlementUploadLoggerWithBLOBs> selectByParam(Map<String, Object> map);

    /**
     * Returns rows as raw maps, so callers read columns by key.
     */
    List<Map> selectByParam2(Map<String, Object> map);

    void delete(Integer id);

    List<SettlementUploadLoggerWithBLOBs> selectByExt4(Map<String, Object> map);

    void updateYJKP(SettlementUploadLoggerWithBLOBs settlementUploadLogger);
}
