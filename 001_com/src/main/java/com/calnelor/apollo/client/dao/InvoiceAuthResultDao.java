/*
 * Declares the two writes for an invoice authentication record: storing the request, then its
 * response.
 */
package com.calnelor.apollo.client.dao;

/**
* 发票认证结果
*
*/
public interface InvoiceAuthResultDao {

    void insertInvoiceAuthUpload(String... params);

    void updateInvoiceAuthResult(String... params);
}
