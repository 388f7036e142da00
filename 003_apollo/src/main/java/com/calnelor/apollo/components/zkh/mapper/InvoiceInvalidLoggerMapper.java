/*
 * Declares keyed persistence operations for invoice invalidation log records, plus two queries
 * that return rows as raw maps instead of typed records.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.InvoiceInvalidLogger;
import com.calnelor.apollo.components.zkh.bean.InvoiceInvalidLoggerWithBLOBs;

import java.util.List;
import java.util.Map;

public interface InvoiceInvalidLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(InvoiceInvalidLoggerWithBLOBs record);

    int insertSelective(InvoiceInvalidLoggerWithBLOBs record);

    InvoiceInvalidLoggerWithBLOBs selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(InvoiceInvalidLoggerWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(InvoiceInvalidLoggerWithBLOBs record);

    /**
     * Both the criteria and each returned row are untyped Maps, so callers must agree on key
     * names.
     */
    List<Map> queryList2(Map map2);

    int updateByPrimaryKey(InvoiceInvalidLogger record);

    /**
     * Same Map-in, Map-out shape as queryList2.
     */
    List<Map> queryListSettlementNo(Map map2);

}
