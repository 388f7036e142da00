/*
 * Implements the invoice main service on MyBatis-Plus's ServiceImpl, so generic CRUD calls go
 * through SalesInvoiceMainMapper; its one custom lookup builds a lambda query and takes a single
 * row.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.base.util.InvoiceUtils;
import com.calnelor.local.crc.commons.domain.SalesInvoiceMainEntity;
import com.calnelor.local.crc.commons.mapper.SalesInvoiceMainMapper;
import com.calnelor.local.crc.commons.service.SalesInvoiceMainService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 发票主信息表 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class SalesInvoiceMainServiceImpl extends ServiceImpl<SalesInvoiceMainMapper, SalesInvoiceMainEntity> implements SalesInvoiceMainService {

    @Override
    public SalesInvoiceMainEntity findOne(String invoiceNo, String invoiceCode) {
        // The code filter is added only when InvoiceUtils.isElectric returns false, so otherwise
        // the number alone selects; passing false to getOne returns the first match instead of
        // throwing when several rows match, and null when none do.
        return this.getOne(new LambdaQueryWrapper<SalesInvoiceMainEntity>()
                .eq(SalesInvoiceMainEntity::getInvoiceNo, invoiceNo)
                .eq(!InvoiceUtils.isElectric(invoiceNo, invoiceCode), SalesInvoiceMainEntity::getInvoiceCode, invoiceCode), false);
    }
}
