/*
 * Spring service named sellerInvoiceInstructionResultLoggerService. save calls the mapper's
 * insertSelective and update calls updateByPrimaryKeySelective with the same object, with no
 * checks or conversion.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SellerInvoiceInstructionResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.mapper.SellerInvoiceInstructionResultLoggerMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sellerInvoiceInstructionResultLoggerService")
public class SellerInvoiceInstructionResultLoggerServiceImpl implements SellerInvoiceInstructionResultLoggerService {

    @Autowired
    private SellerInvoiceInstructionResultLoggerMapper sellerInvoiceInstructionResultLoggerMapper;

    @Override
    public void save(SellerInvoiceInstructionResultLoggerWithBLOBs sellerInvoiceInstructionResultLogger) {
        sellerInvoiceInstructionResultLoggerMapper.insertSelective(sellerInvoiceInstructionResultLogger);
    }

    /**
     * Nothing here looks the record up first, so what happens for an unknown key is decided by the
     * mapper statement.
     */
    @Override
    public void update(SellerInvoiceInstructionResultLoggerWithBLOBs sellerInvoiceInstructionResultLogger) {
        sellerInvoiceInstructionResultLoggerMapper.updateByPrimaryKeySelective(sellerInvoiceInstructionResultLogger);
    }
}
