/*
 * Declares save and update for one BusinessProcessLoggerWithBLOBs record. The implementation
 * forwards both calls to a mapper.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.BusinessProcessLoggerWithBLOBs;

public interface BusinessProcessLoggerService {

    void save(BusinessProcessLoggerWithBLOBs businessProcessLoggerWithBLOBs);

    void update(BusinessProcessLoggerWithBLOBs businessProcessLoggerWithBLOBs);
}
