/*
 * Declares access to settlement-bill-to-invoice links: count, insert and update keyed by bill and
 * invoice numbers, lookups by bill or seller tax number, and a history insert.
 */
package com.calnelor.apollo.client.dao;

import java.util.List;
import java.util.Map;

/**
* 抬头发票匹配结算单关系表
*
*/
public interface SalesBillInvoiceResultDao {

    int findInvoiceResultCount(String... params);

    void insertSalesBillInvoiceResult(String... params);

    void updateSalesBillInvoiceResult(String... params);

    List<Map<String, Object>> findInvoiceResultBySalesBillNo(String salesBillNo);

    List<Map<String, Object>> findSellerMailBySellerTaxNo(String sellerTaxNo);

    void insertSalesBillInvoiceResultHis(String... params);
}
