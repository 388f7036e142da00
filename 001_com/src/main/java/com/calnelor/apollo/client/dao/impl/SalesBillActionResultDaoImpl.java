/*
 * Appends JSON log rows for settlement bill actions and Excel pushes, each stamped with the
 * database's now().
 */
package com.calnelor.apollo.client.dao.impl;

import com.calnelor.apollo.back.dao.BaseDaoImpl;
import com.calnelor.apollo.client.dao.SalesBillActionResultDao;
import com.calnelor.apollo.core.domain.BaseDomain;

import org.springframework.stereotype.Repository;

/**
* 销方结算单相关操作日志
*
*/
@Repository("salesBillActionResultDao")
public class SalesBillActionResultDaoImpl extends BaseDaoImpl<BaseDomain> implements SalesBillActionResultDao {

    @Override
    public void insertSalesBillActionResult(String... params) {
        // params are id, settlement number and full JSON; fewer than three throws
        // ArrayIndexOutOfBoundsException.
        jdbcTemplate.update("insert into salesbill_action_results(id,settlement_no,full_json,create_time) values(?,?,?,now())"
                , new Object[] { params[0], params[1], params[2] });
    }

    @Override
    public void insertSalesBillExcelPush(String... params) {
        // Has the same shape as the action log, but writes into salesbill_excel_push, where the
        // second param is stored as salesbill_no.
        jdbcTemplate.update("insert into salesbill_excel_push(id,salesbill_no,full_json,create_time) values(?,?,?,now())"
                , new Object[] { params[0], params[1], params[2] });
    }
}
