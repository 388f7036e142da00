/*
 * Implements the bill upload request service on MyBatis-Plus's ServiceImpl, inheriting generic
 * CRUD through StatBillUploadRequestMapper and adding a lookup of a single record by sales bill
 * number.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.mapper.StatBillUploadRequestMapper;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatBillUploadRequestServiceImpl extends ServiceImpl<StatBillUploadRequestMapper, StatBillUploadRequestEntity> implements StatBillUploadRequestService {

    @Override
    public StatBillUploadRequestEntity queryBySalesbillNo(String salesbillNo) {
        // Sorting by id descending and calling getOne with false returns the matching row with the
        // highest id without throwing on duplicates, or null when the sales bill number has no
        // rows.
        return this.getOne(new LambdaQueryWrapper<StatBillUploadRequestEntity>()
                .eq(StatBillUploadRequestEntity::getSalesbillNo, salesbillNo)
                .orderByDesc(StatInvAbstractEntity::getId), false);
    }
}
