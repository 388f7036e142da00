/*
 * Uploads sales bills in two forms: billUpload takes a SalesBillRequest and billUploadAsync takes
 * a separate SalesBillAsyncRequest type; both answer with an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.SalesBillAsyncRequest;
import com.calnelor.local.crc.openapi.domain.SalesBillRequest;

public interface SalesBillUploadService {

    XResult billUpload(SalesBillRequest salesBillRequest);

    /**
     * 功能描述: 异步处理billUpload
     */
    XResult billUploadAsync(SalesBillAsyncRequest salesBillAsyncRequest);
}
