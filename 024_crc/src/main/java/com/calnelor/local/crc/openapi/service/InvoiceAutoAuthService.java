/*
 * MyBatis-Plus service for InvoiceAutoAuthRequest records that inherits IService's generic CRUD,
 * plus dealResult, which takes an XResult and returns nothing.
 */
package com.calnelor.local.crc.openapi.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;

public interface InvoiceAutoAuthService extends IService<InvoiceAutoAuthRequest> {

    void dealResult(XResult xResult);
}
