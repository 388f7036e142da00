/*
 * Spring service named businessProcessLoggerService. save goes to the mapper's insertSelective and
 * update goes to updateByPrimaryKeySelective with the same object, adding no checks or conversion
 * of its own.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.BusinessProcessLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.mapper.BusinessProcessLoggerMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("businessProcessLoggerService")
public class BusinessProcessLoggerServiceImpl implements BusinessProcessLoggerService {

    /**
     * Injected by field, with no constructor taking the mapper, so outside Spring it stays null.
     */
    @Autowired
    private BusinessProcessLoggerMapper businessProcessLoggerMapper;

    @Override
    public void save(BusinessProcessLoggerWithBLOBs businessProcessLoggerWithBLOBs) {
        businessProcessLoggerMapper.insertSelective(businessProcessLoggerWithBLOBs);
    }

    @Override
    public void update(BusinessProcessLoggerWithBLOBs businessProcessLoggerWithBLOBs) {
        businessProcessLoggerMapper.updateByPrimaryKeySelective(businessProcessLoggerWithBLOBs);
    }
}
