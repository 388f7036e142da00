/*
 * Tracks settlement bill uploads: a request row is inserted, and later the response is written by
 * bill number with is_feedback set to 1.
 */
package com.calnelor.apollo.client.dao.impl;

import com.calnelor.apollo.back.dao.BaseDaoImpl;
import com.calnelor.apollo.client.dao.SalesBillUploadResultDao;
import com.calnelor.apollo.core.domain.BaseDomain;

import org.springframework.stereotype.Repository;

/**
* 结算单上传结果
*
*/
@Repository("salesBillUploadResultDao")
public class SalesBillUploadResultDaoImpl extends BaseDaoImpl<BaseDomain> implements SalesBillUploadResultDao {

    @Override
    public void insertSellerBillUpload(String... params) {
        // params are id, bill number and request JSON.
        jdbcTemplate.update("insert into salesbill_upload_results(id,salesBill_No,req_json,create_time) values(?,?,?,now())"
                , new Object[] { params[0], params[1], params[2] });
    }

    @Override
    public void updateSellerBillResult(String... params) {
        // Matches on salesBill_No rather than id, so every upload row for that bill receives the
        // response and is_feedback 1.
        jdbcTemplate.update("update salesbill_upload_results set resp_json = ?, is_feedback = 1, update_time = now() where salesBill_No = ?"
                , new Object[] { params[0], params[1] });
    }
}
