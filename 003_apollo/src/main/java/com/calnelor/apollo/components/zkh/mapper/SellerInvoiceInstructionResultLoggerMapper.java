/*
 * Declares keyed insert, select, update and delete operations for seller invoice instruction
 * result log records. Every write except updateByPrimaryKey takes the WithBLOBs variant, and the
 * keyed read returns it.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.SellerInvoiceInstructionResultLogger;
import com.calnelor.apollo.components.zkh.bean.SellerInvoiceInstructionResultLoggerWithBLOBs;

public interface SellerInvoiceInstructionResultLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(SellerInvoiceInstructionResultLoggerWithBLOBs record);

    int insertSelective(SellerInvoiceInstructionResultLoggerWithBLOBs record);

    SellerInvoiceInstructionResultLoggerWithBLOBs selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(SellerInvoiceInstructionResultLoggerWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(SellerInvoiceInstructionResultLoggerWithBLOBs record);

    /**
     * Takes the base record type, so a caller holding only that type uses this update.
     */
    int updateByPrimaryKey(SellerInvoiceInstructionResultLogger record);
}
