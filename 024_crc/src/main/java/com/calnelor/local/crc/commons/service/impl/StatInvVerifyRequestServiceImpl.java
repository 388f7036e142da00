/*
 * Implements the verify request service on MyBatis-Plus's ServiceImpl, inheriting generic CRUD
 * through StatInvVerifyRequestMapper and adding a lookup that returns one record for an invoice
 * number and code.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.base.util.InvoiceUtils;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.mapper.StatInvVerifyRequestMapper;
import com.calnelor.local.crc.commons.service.StatInvVerifyRequestService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatInvVerifyRequestServiceImpl extends ServiceImpl<StatInvVerifyRequestMapper, StatInvVerifyRequestEntity> implements StatInvVerifyRequestService {

    @Override
    public StatInvVerifyRequestEntity queryByCodeAndNo(String invoiceNo, String invoiceCode) {
        // The code filter applies only when InvoiceUtils.isElectric is false; sorting by timestamp
        // descending and calling getOne with false returns the match with the latest timestamp
        // without throwing on duplicates, or null if none match.
        return this.getOne(new LambdaQueryWrapper<StatInvVerifyRequestEntity>()
                .eq(StatInvAbstractEntity::getInvoiceNo, invoiceNo)
                .eq(!InvoiceUtils.isElectric(invoiceNo, invoiceCode), StatInvAbstractEntity::getInvoiceCode, invoiceCode)
                .orderByDesc(StatInvAbstractEntity::getTimeStamp), false);
    }
}
