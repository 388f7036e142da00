/*
 * Spring service named sellerInvoicePushLoggerService. Each method forwards its object unchanged
 * to SellerInvoicePushLoggerMapper: insertSelective, updateByPrimaryKeySelective or updateParam.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.SellerInvoicePushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.mapper.SellerInvoicePushLoggerMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sellerInvoicePushLoggerService")
public class SellerInvoicePushLoggerServiceImpl implements SellerInvoicePushLoggerService {

    @Autowired
    private SellerInvoicePushLoggerMapper sellerInvoicePushLoggerMapper;

    @Override
    public void save(SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLogger) {
        sellerInvoicePushLoggerMapper.insertSelective(sellerInvoicePushLogger);
    }

    @Override
    public void update(SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLogger) {
        sellerInvoicePushLoggerMapper.updateByPrimaryKeySelective(sellerInvoicePushLogger);
    }

    /**
     * The choice between this and update matters only through the mapper statement each one runs.
     */
    @Override
    public void updateParam(SellerInvoicePushLoggerWithBLOBs sellerInvoicePushLoggerWithBLOBs) {
        sellerInvoicePushLoggerMapper.updateParam(sellerInvoicePushLoggerWithBLOBs);
    }
}
