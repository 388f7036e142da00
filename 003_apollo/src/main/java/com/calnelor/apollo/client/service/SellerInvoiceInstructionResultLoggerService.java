/*
 * Declares save and update for one SellerInvoiceInstructionResultLoggerWithBLOBs record. The
 * implementation forwards both to a mapper.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SellerInvoiceInstructionResultLoggerWithBLOBs;

public interface SellerInvoiceInstructionResultLoggerService {

    void save(SellerInvoiceInstructionResultLoggerWithBLOBs sellerInvoiceInstructionResultLogger);

    void update(SellerInvoiceInstructionResultLoggerWithBLOBs sellerInvoiceInstructionResultLogger);
}
