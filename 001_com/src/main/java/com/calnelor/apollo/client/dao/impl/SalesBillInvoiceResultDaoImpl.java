/*
 * Maintains salesbill_invoice_results, where rows are keyed by settlement bill number, invoice
 * code and invoice number and hold the invoice JSON and full JSON; it also offers a seller mail
 * lookup and a history insert.
 */
package com.calnelor.apollo.client.dao.impl;

import com.calnelor.apollo.back.dao.BaseDaoImpl;
import com.calnelor.apollo.client.dao.SalesBillInvoiceResultDao;
import com.calnelor.apollo.core.domain.BaseDomain;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
* 抬头发票匹配结算单关系表
*
*/
@Repository("salesBillInvoiceResultDao")
public class SalesBillInvoiceResultDaoImpl extends BaseDaoImpl<BaseDomain> implements SalesBillInvoiceResultDao {

    @Override
    public int findInvoiceResultCount(String... params) {
        // Uses the same three keys that updateSalesBillInvoiceResult matches on; count(*) never
        // returns null, so the Integer always unboxes.
        return jdbcTemplate.queryForObject("select count(*) from salesbill_invoice_results where salesbill_no = ? and invoice_code = ? and invoice_no = ?", Integer.class,
                new Object[] { params[0],params[1],params[2] });
    }

    @Override
    public void insertSalesBillInvoiceResult(String... params) {
        // params are id, bill number, invoice code, invoice number, invoice JSON and full JSON.
        jdbcTemplate.update("insert into salesbill_invoice_results(id,salesbill_no,invoice_code,invoice_no,invoice_json,full_json,create_time) values(?,?,?,?,?,?,now())"
                , new Object[] { params[0], params[1], params[2], params[3], params[4], params[5] });
    }

    @Override
    public void updateSalesBillInvoiceResult(String... params) {
        // Unlike the insert, params here put the two JSON values first and the three keys after;
        // every row matching the keys is updated.
        jdbcTemplate.update("update salesbill_invoice_results set invoice_json = ?, full_json = ?, update_time = now() where salesbill_no = ? and invoice_code = ? and invoice_no = ?"
                , new Object[] { params[0], params[1], params[2], params[3], params[4] });
    }

    @Override
    public List<Map<String, Object>> findInvoiceResultBySalesBillNo(String salesBillNo) {
        return jdbcTemplate.queryForList("select id, invoice_json from salesbill_invoice_results where salesbill_no = ?", new Object[] { salesBillNo });
    }

    @Override
    public List<Map<String, Object>> findSellerMailBySellerTaxNo(String sellerTaxNo) {
        // May return several rows, one per stored email for the tax number, or an empty list.
        return jdbcTemplate.queryForList("select id, email from t_seller_mail where sellerTaxNo = ?", new Object[] { sellerTaxNo });
    }

    @Override
    public void insertSalesBillInvoiceResultHis(String... params) {
        // params are id, invoice code, invoice number and full JSON; no bill number is stored.
        jdbcTemplate.update("insert into salesbill_invoice_results_his(id,invoice_code,invoice_no,full_json,create_time) values(?,?,?,?,now())",
                new Object[] { params[0], params[1], params[2], params[3]});
    }
}
