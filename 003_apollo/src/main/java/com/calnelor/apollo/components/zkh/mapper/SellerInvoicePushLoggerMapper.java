/*
 * Declares keyed persistence operations for seller invoice push log records, with an extra
 * updateParam write beside the usual insert, select, update and delete.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.SellerInvoicePushLogger;
import com.calnelor.apollo.components.zkh.bean.SellerInvoicePushLoggerWithBLOBs;

public interface SellerInvoicePushLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(SellerInvoicePushLoggerWithBLOBs record);

    int insertSelective(SellerInvoicePushLoggerWithBLOBs record);

    SellerInvoicePushLoggerWithBLOBs selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(SellerInvoicePushLoggerWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(SellerInvoicePushLoggerWithBLOBs record);

    /**
     * Shares the WithBLOBs parameter type of the keyed updates, so the same record object fits any
     * of them.
     */
    int updateParam(SellerInvoicePushLoggerWithBLOBs record);

    /**
     * The only write that accepts the base record type.
     */
    int updateByPrimaryKey(SellerInvoicePushLogger record);
}
