/*
 * Single-method company lookup keyed by orgCode and tenantCode that returns an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;

public interface QueryCompanyService {

    XResult queryCompanyByOrgCode(String orgCode,String tenantCode);
}
