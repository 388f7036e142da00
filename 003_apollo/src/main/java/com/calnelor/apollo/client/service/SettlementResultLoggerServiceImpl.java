/*
 * Spring service named settlementResultLoggerService. It forwards each call to
 * SettlementResultLoggerMapper: insertSelective, updateByPrimaryKeySelective, updateParam and
 * queryList.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.mapper.SettlementResultLoggerMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("settlementResultLoggerService")
public class SettlementResultLoggerServiceImpl implements SettlementResultLoggerService {

    @Autowired
    private SettlementResultLoggerMapper settlementResultLoggerMapper;

    @Override
    public void save(SettlementResultLoggerWithBLOBs settlementResultLog) {
        settlementResultLoggerMapper.insertSelective(settlementResultLog);
    }

    @Override
    public void update(SettlementResultLoggerWithBLOBs settlementResultLog) {
        settlementResultLoggerMapper.updateByPrimaryKeySelective(settlementResultLog);
    }

    /**
     * Runs the mapper's updateParam statement instead of the primary-key update used by update.
     */
    @Override
    public void updateParam(SettlementResultLoggerWithBLOBs settlementResultLog) {
        settlementResultLoggerMapper.updateParam(settlementResultLog);
    }

    /**
     * The map reaches queryList unchanged, so the keys it honours are defined there.
     */
    @Override
    public List<SettlementResultLoggerWithBLOBs> selectByParam(Map<String, Object> map) {
        return settlementResultLoggerMapper.queryList(map);
    }
}
