/*
 * Declares save and update for a single InvoiceInvalidLoggerWithBLOBs record, plus two queries
 * filtered by a map that return rows as untyped maps.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.InvoiceInvalidLoggerWithBLOBs;

import java.util.List;
import java.util.Map;

public interface InvoiceInvalidLoggerService {

    void save(InvoiceInvalidLoggerWithBLOBs invoicePurchaserPushLogger);

    void update(InvoiceInvalidLoggerWithBLOBs invoicePurchaserPushLogger);

    List<Map> selectByParam2(Map<String, Object> map);


    List<Map> selectSettlementNo(Map<String, Object> map);
}
