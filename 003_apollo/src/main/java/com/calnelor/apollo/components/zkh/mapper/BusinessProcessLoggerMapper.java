/*
 * Declares persistence operations for business process log records keyed by an Integer id: delete,
 * insert, select and update, with the WithBLOBs variant used by the keyed read and most writes.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.BusinessProcessLogger;
import com.calnelor.apollo.components.zkh.bean.BusinessProcessLoggerWithBLOBs;

public interface BusinessProcessLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(BusinessProcessLoggerWithBLOBs record);

    int insertSelective(BusinessProcessLoggerWithBLOBs record);

    BusinessProcessLoggerWithBLOBs selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(BusinessProcessLoggerWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(BusinessProcessLoggerWithBLOBs record);

    /**
     * Takes the base record type, unlike the other writes here, which take the WithBLOBs variant.
     */
    int updateByPrimaryKey(BusinessProcessLogger record);
}
