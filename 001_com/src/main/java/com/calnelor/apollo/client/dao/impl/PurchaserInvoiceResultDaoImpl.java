/*
 * Keeps a queue of purchaser invoice JSON in purchaser_invoice_results, with is_push as its state.
 * Rows enter at 0, are read in id order in batches of at most 100, and get a new is_push and
 * message per id. They can then be moved into purchaser_invoice_results_history, which is purged
 * by create_time.
 */
package com.calnelor.apollo.client.dao.impl;

import com.calnelor.apollo.back.dao.BaseDaoImpl;
import com.calnelor.apollo.client.dao.PurchaserInvoiceResultDao;
import com.calnelor.apollo.core.domain.BaseDomain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
* 采购发票下发日志
*
*/
@Repository("purchaserInvoiceResultDao")
public class PurchaserInvoiceResultDaoImpl extends BaseDaoImpl<BaseDomain> implements PurchaserInvoiceResultDao {


	@Override
	public void insertPurchaserInvoiceResult(String... params) {
		// New rows always start with is_push 0, which makes them visible to
		// findPurchaserInvoiceResult.
		jdbcTemplate.update("insert into purchaser_invoice_results(invoice_code,invoice_no,full_json,create_time,is_push) values(?,?,?,now(),0)"
				, new Object[] { params[0], params[1], params[2] });
	}

	@Override
	public List<Map<String, Object>> findPurchaserInvoiceResult() {
		// Returns the oldest rows first by id, capped at 100 per call, or an empty list when
		// nothing is pending.
		return jdbcTemplate.queryForList("select * from purchaser_invoice_results where is_push = 0 ORDER BY id ASC LIMIT 100");
	}

	@Override
	public List<Map<String, Object>> findPurchaserInvoiceResultByIsPush() {
		// Reads only the id column, for at most 100 rows, lowest ids first.
		return jdbcTemplate.queryForList("select id from purchaser_invoice_results where is_push = 1 ORDER BY id ASC LIMIT 100");
	}

	@Override
	public int updatePurchaserInvoiceResult(Long id, int isPush, String resultMsg) {
		// Returns the affected row count, so 0 means no row has that id.
		int update = jdbcTemplate.update("update purchaser_invoice_results SET is_push=?,result_msg=?,update_time=now() where id=? ",
				new Object[] { isPush, resultMsg, id });
		return update;
	}

	@Override
	@Transactional
	public void updatePurchaserInvoiceResultHistory(List<Long> ids) {
		// The copy must run before the delete, and @Transactional groups the two; in the reverse
		// order the rows would be gone before the copy reads them.
		Map<String, Object> args = new HashMap<>();
		args.put("ids" , ids);
		// The named template expands the ids list inside IN, so for example [3, 7] becomes IN (?,
		// ?).
		NamedParameterJdbcTemplate givenParamJdbcTemp = new NamedParameterJdbcTemplate(jdbcTemplate);
		//history表插入需要归档的数据
		givenParamJdbcTemp.update("insert into purchaser_invoice_results_history (invoice_id,invoice_code,invoice_no," +
				"full_json,create_time,update_time,is_push,is_result,result_msg) select id,invoice_code,invoice_no,full_json,create_time,update_time,is_push,is_result,result_msg" +
                " from purchaser_invoice_results where id IN (:ids)", args);
		//删除原表中已经归档的数据
		givenParamJdbcTemp.update("delete from purchaser_invoice_results where id IN (:ids)" ,args);
	}

	@Override
	public int deletePurchaserInvoiceResultHistory(String date) {
		// The database compares the date string with create_time; the result is the number of
		// history rows deleted.
		int update = jdbcTemplate.update("DELETE from purchaser_invoice_results_history where create_time <= ?",
				new Object[] { date });
		return update;
	}


}
