/*
 * Declares keyed persistence operations for settlement result log records, plus a Map-filtered
 * list query and an updateParam write.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.SettlementResultLogger;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;

import java.util.List;
import java.util.Map;

public interface SettlementResultLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(SettlementResultLoggerWithBLOBs record);

    int insertSelective(SettlementResultLoggerWithBLOBs record);

    SettlementResultLoggerWithBLOBs selectByPrimaryKey(Integer id);

    /**
     * Filter criteria come in a raw Map, while results come back as typed WithBLOBs records.
     */
    List<SettlementResultLoggerWithBLOBs> queryList(Map map);

    int updateByPrimaryKeySelective(SettlementResultLoggerWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(SettlementResultLoggerWithBLOBs record);

    /**
     * Shares the WithBLOBs parameter type of the keyed updates above.
     */
    int updateParam(SettlementResultLoggerWithBLOBs record);

    /**
     * The only write here taking the base record type.
     */
    int updateByPrimaryKey(SettlementResultLogger record);
}
