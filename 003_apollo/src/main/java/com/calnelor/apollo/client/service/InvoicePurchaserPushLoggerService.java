/*
 * One service covering two record kinds. It offers save, update and updateParam for
 * InvoicePurchaserPushLoggerWithBLOBs, and save, update and a map lookup for EntryNameMatch.
 * DataScheduled.build uses the EntryNameMatch methods.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;
import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLoggerWithBLOBs;

import java.util.List;
import java.util.Map;

public interface InvoicePurchaserPushLoggerService {

    void save(InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger);

    void update(InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger);

    void saveEntryNameMatch(EntryNameMatch entryNameMatch);

    void updateEntryNameMatch(EntryNameMatch entryNameMatch);

    List<EntryNameMatch> selectByParam(Map<String, Object> map);

    void updateParam(InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger);
}
