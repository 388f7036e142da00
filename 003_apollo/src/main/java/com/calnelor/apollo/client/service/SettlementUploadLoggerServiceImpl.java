/*
 * Passes settlement upload log records between callers and the MyBatis mapper, one mapper call per
 * method, with no validation, transformation or transaction handling of its own. Writes take the
 * WithBLOBs entity. Reads take a loose key-value map whose keys are read only by the mapper's
 * query definitions, and results come back exactly as the mapper returns them.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SettlementUploadLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.mapper.SettlementUploadLoggerMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("settlementUploadLoggerService")
public class SettlementUploadLoggerServiceImpl implements SettlementUploadLoggerService {

    @Autowired
    private SettlementUploadLoggerMapper settlementUploadLoggerMapper;

	@Override
	public void save(SettlementUploadLoggerWithBLOBs settlementUploadLoggerWithBLOBs) {

		settlementUploadLoggerMapper.insertSelective(settlementUploadLoggerWithBLOBs);


	}

	@Override
	public void update(SettlementUploadLoggerWithBLOBs settlementUploadLoggerWithBLOBs) {
		
		settlementUploadLoggerMapper.updateByPrimaryKeySelective(settlementUploadLoggerWithBLOBs);
	
	}

	@Override
	public List<SettlementUploadLoggerWithBLOBs> selectByParam(Map<String, Object> map) {
		
		List<SettlementUploadLoggerWithBLOBs> list = settlementUploadLoggerMapper.queryList(map);
		
		return list;
	}
	
	@Override
	public List<Map> selectByParam2(Map<String, Object> map) {
		
		// Unlike selectByParam, rows come back as raw maps, so their keys are whatever columns the
		// queryList2 statement selects.
		List<Map> list = settlementUploadLoggerMapper.queryList2(map);
		
		return list;
	}
	
	@Override
	public void delete(Integer id) {
		
		settlementUploadLoggerMapper.deleteByPrimaryKey(id);
	
	}
	
	@Override
	public List<SettlementUploadLoggerWithBLOBs> selectByExt4(Map<String,Object> map){
		return settlementUploadLoggerMapper.queryExt4(map);
	}
	
	@Override
	public void updateYJKP(SettlementUploadLoggerWithBLOBs settlementUploadLoggerWithBLOBs) {
		// Goes through a mapper statement of its own rather than updateByPrimaryKeySelective, so
		// that statement decides which columns change.
		settlementUploadLoggerMapper.updateYJKP(settlementUploadLoggerWithBLOBs);
	}


}
