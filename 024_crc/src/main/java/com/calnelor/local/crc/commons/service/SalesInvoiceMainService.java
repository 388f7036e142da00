/*
 * Declares the service for invoice main records, adding to the inherited MyBatis-Plus operations a
 * lookup by invoice number and code.
 */
package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.SalesInvoiceMainEntity;

/**
 * <p>
 * 发票主信息表 服务类
 * </p>
 *
 */
public interface SalesInvoiceMainService extends IService<SalesInvoiceMainEntity> {

    SalesInvoiceMainEntity findOne(String invoiceNo, String invoiceCode);
}
