/*
 * Declares the verify request service, adding a lookup of one record by invoice number and code.
 */
package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;

public interface StatInvVerifyRequestService extends IService<StatInvVerifyRequestEntity> {

    StatInvVerifyRequestEntity queryByCodeAndNo(String invoiceNo, String invoiceCode);
}
