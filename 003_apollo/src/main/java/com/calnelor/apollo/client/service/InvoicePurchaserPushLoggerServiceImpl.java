/*
 * Spring service named invoicePurchaserPushLoggerService backed by two mappers. Push-log calls go
 * to InvoicePurchaserPushLoggerMapper and entry-name-match calls go to EntryNameMatchMapper. Each
 * method passes its argument on unchanged and returns the mapper's result.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;
import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.mapper.EntryNameMatchMapper;
import com.calnelor.apollo.components.zkh.mapper.InvoicePurchaserPushLoggerMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("invoicePurchaserPushLoggerService")
public class InvoicePurchaserPushLoggerServiceImpl implements InvoicePurchaserPushLoggerService {

    @Autowired
    private InvoicePurchaserPushLoggerMapper invoicePurchaserPushLoggerMapper;

    /**
     * Used only by saveEntryNameMatch, updateEntryNameMatch and selectByParam.
     */
    @Autowired
    private EntryNameMatchMapper entryNameMatchMapper;

    @Override
    public void save(InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger) {
        invoicePurchaserPushLoggerMapper.insertSelective(invoicePurchaserPushLogger);
    }

    @Override
    public void update(InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger) {
        invoicePurchaserPushLoggerMapper.updateByPrimaryKeySelective(invoicePurchaserPushLogger);
    }

    @Override
    public void saveEntryNameMatch(EntryNameMatch entryNameMatch) {
        entryNameMatchMapper.insertSelective(entryNameMatch);
    }

    @Override
    public void updateEntryNameMatch(EntryNameMatch entryNameMatch) {
        entryNameMatchMapper.updateByPrimaryKeySelective(entryNameMatch);
    }

    /**
     * DataScheduled.build passes keys wlmc, sh and ggxh and treats a one-element result as the row
     * to update. The filtering itself is done by queryList.
     */
    @Override
    public List<EntryNameMatch> selectByParam(Map<String, Object> map) {
        return entryNameMatchMapper.queryList(map);
    }

    /**
     * Differs from update only in the mapper statement it runs: updateParam instead of
     * updateByPrimaryKeySelective.
     */
    @Override
    public void updateParam(InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger) {
        invoicePurchaserPushLoggerMapper.updateParam(invoicePurchaserPushLogger);
    }
}
