/*
 * Declares inserts that log settlement bill actions and Excel pushes as JSON.
 */
package com.calnelor.apollo.client.dao;

/**
* 销方结算单操作记录表
*
*/
public interface SalesBillActionResultDao {

    void insertSalesBillActionResult(String... params);

    void insertSalesBillExcelPush(String... params);
}
