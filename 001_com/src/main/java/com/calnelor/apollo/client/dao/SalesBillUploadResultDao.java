/*
 * Declares the writes for a settlement bill upload: request, then response.
 */
package com.calnelor.apollo.client.dao;

/**
* 结算单上传结果
*
*/
public interface SalesBillUploadResultDao {

    void insertSellerBillUpload(String... params);

    void updateSellerBillResult(String... params);
}
