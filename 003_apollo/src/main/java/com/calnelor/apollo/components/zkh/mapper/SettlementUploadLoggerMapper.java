/*
 * Declares keyed persistence operations for settlement upload log records and several queries.
 * queryList and queryExt4 return typed records, while queryList2 and queryByRequestNoList return
 * raw map rows. It also declares updateYJKP as a separate write.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.SettlementUploadLogger;
import com.calnelor.apollo.components.zkh.bean.SettlementUploadLoggerWithBLOBs;

import java.util.List;
import java.util.Map;

public interface SettlementUploadLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(SettlementUploadLoggerWithBLOBs record);

    int insertSelective(SettlementUploadLoggerWithBLOBs record);

    SettlementUploadLoggerWithBLOBs selectByPrimaryKey(Integer id);

    List<SettlementUploadLoggerWithBLOBs> queryList(Map map);

    /**
     * Rows come back as raw Maps, so callers read columns by key name.
     */
    List<Map> queryList2(Map map2);

    List<Map> queryByRequestNoList(Map map2);

    int updateByPrimaryKeySelective(SettlementUploadLoggerWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(SettlementUploadLoggerWithBLOBs record);

    /**
     * Takes the same WithBLOBs record type as the keyed updates.
     */
    int updateYJKP(SettlementUploadLoggerWithBLOBs record);

    int updateByPrimaryKey(SettlementUploadLogger record);

    /**
     * Takes raw Map criteria like queryList and returns typed WithBLOBs records.
     */
    List<SettlementUploadLoggerWithBLOBs> queryExt4(Map map);
}
