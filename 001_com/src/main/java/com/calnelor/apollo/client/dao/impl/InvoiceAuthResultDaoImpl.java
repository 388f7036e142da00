/*
 * Records an invoice authentication exchange in invoice_auth_results through the inherited
 * jdbcTemplate: one call inserts the request row, and a later one sets its response by id.
 */
package com.calnelor.apollo.client.dao.impl;

import com.calnelor.apollo.back.dao.BaseDaoImpl;
import com.calnelor.apollo.client.dao.InvoiceAuthResultDao;
import com.calnelor.apollo.core.domain.BaseDomain;

import org.springframework.stereotype.Repository;

/**
* 发票认证结果
*
*/
@Repository("invoiceAuthResultDao")
public class InvoiceAuthResultDaoImpl extends BaseDaoImpl<BaseDomain> implements InvoiceAuthResultDao {

    @Override
    public void insertInvoiceAuthUpload(String... params) {
        // params are id, invoice code, invoice number and request JSON; fewer than four throws
        // ArrayIndexOutOfBoundsException.
        jdbcTemplate.update("insert into invoice_auth_results(id,invoice_code,invoice_no,req_json,create_time) values(?,?,?,?,now())"
                , new Object[] { params[0], params[1], params[2], params[3] });
    }

    @Override
    public void updateInvoiceAuthResult(String... params) {
        // params are response JSON, then id; when no row has that id, nothing is updated.
        jdbcTemplate.update("update invoice_auth_results set resp_json = ?, update_time = now() where id = ?"
                , new Object[] { params[0], params[1] });
    }
}
