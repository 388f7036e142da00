/*
 * Declares keyed persistence operations for invoice purchaser push log records, with an extra
 * updateParam write alongside the usual insert, select, update and delete.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLogger;
import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLoggerWithBLOBs;

public interface InvoicePurchaserPushLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(InvoicePurchaserPushLoggerWithBLOBs record);

    int insertSelective(InvoicePurchaserPushLoggerWithBLOBs record);

    InvoicePurchaserPushLoggerWithBLOBs selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(InvoicePurchaserPushLoggerWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(InvoicePurchaserPushLoggerWithBLOBs record);

    /**
     * Takes the same WithBLOBs record type as the keyed updates, so one object can be passed to
     * either path.
     */
    int updateParam(InvoicePurchaserPushLoggerWithBLOBs record);

    /**
     * Only this update takes the base record type.
     */
    int updateByPrimaryKey(InvoicePurchaserPushLogger record);
}
