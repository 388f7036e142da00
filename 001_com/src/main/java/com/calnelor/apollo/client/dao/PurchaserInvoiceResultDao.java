/*
 * Declares access to stored purchaser invoice results: an insert, reads of pending and pushed
 * batches, a status update, and archiving and purging of history rows.
 */
package com.calnelor.apollo.client.dao;

import java.util.List;
import java.util.Map;

/**
* 采购发票下发结果
*
*/
public interface PurchaserInvoiceResultDao {

    void insertPurchaserInvoiceResult(String... params);

    List<Map<String, Object>> findPurchaserInvoiceResult();

    List<Map<String, Object>> findPurchaserInvoiceResultByIsPush();

    int updatePurchaserInvoiceResult(Long id, int isPush, String resultMsg);

    void updatePurchaserInvoiceResultHistory(List<Long> ids);

    int deletePurchaserInvoiceResultHistory(String date);
}
