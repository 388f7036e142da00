/*
 * Declares save, update and updateParam for SellerInvoicePushLoggerWithBLOBs records; update and
 * updateParam run different mapper statements.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SellerInvoicePushLoggerWithBLOBs;

public interface SellerInvoicePushLoggerService {

    void save(SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLogger);

    void update(SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLogger);

    void updateParam(SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLoggerWithBLOBs);
}
