/*
 * Declares the verify result service, adding a lookup of one record by invoice number and code.
 */
package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.StatInvVerifyResultEntity;

public interface StatInvVerifyResultService extends IService<StatInvVerifyResultEntity> {

    StatInvVerifyResultEntity queryByCodeAndNo(String invoiceNo, String invoiceCode);
}
