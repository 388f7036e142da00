/*
 * Spring service named invoiceInvalidLoggerService. Each method forwards one-to-one to
 * InvoiceInvalidLoggerMapper: save to insertSelective, update to updateByPrimaryKeySelective,
 * selectByParam2 to queryList2, selectSettlementNo to queryListSettlementNo.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.InvoiceInvalidLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.mapper.InvoiceInvalidLoggerMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("invoiceInvalidLoggerService")
public class InvoiceInvalidLoggerServiceImpl implements InvoiceInvalidLoggerService {

    @Autowired
    private InvoiceInvalidLoggerMapper invoiceInvalidLoggerMapper;

    @Override
    public void save(InvoiceInvalidLoggerWithBLOBs invoicePurchaserPushLogger) {
        invoiceInvalidLoggerMapper.insertSelective(invoicePurchaserPushLogger);
    }

    @Override
    public void update(InvoiceInvalidLoggerWithBLOBs invoicePurchaserPushLogger) {
        invoiceInvalidLoggerMapper.updateByPrimaryKeySelective(invoicePurchaserPushLogger);
    }

    /**
     * The map is passed on unchanged, so the keys it reads and the result columns are set by
     * queryList2.
     */
    @Override
    public List<Map> selectByParam2(Map<String, Object> map) {
        return invoiceInvalidLoggerMapper.queryList2(map);
    }

    /**
     * Same pass-through, using the queryListSettlementNo statement.
     */
    @Override
    public List<Map> selectSettlementNo(Map<String, Object> map) {
        return invoiceInvalidLoggerMapper.queryListSettlementNo(map);
    }
}
