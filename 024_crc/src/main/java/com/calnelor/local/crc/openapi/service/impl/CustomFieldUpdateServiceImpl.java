/*
 * Posts a custom-field update request to a configured remote path through the inherited doPost of
 * XRestClientSupport. Annotations log the call under the field type and invoice identity, and they
 * record the business number, field type, value and invoice identity for statistics.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvCustomField;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CustomFieldUpdateServiceImpl extends XRestClientSupport
    implements CustomFieldUpdateService {

  /**
   * Spring fills the inherited uriPath with the configured path, which doPost then targets.
   */
  @Value("${openapi.services.paths.updateCustomField}")
  public void setUriPath(String uriPath) {
    this.uriPath = uriPath;
  }

  @Override
  @ApiLog("customField@#{#p0.customFieldType+'@'+ #p0.invoiceCode+'_'+ #p0.invoiceNo}")
  @StatInvCustomField(
      businessNo = "#{#p0.businessNo}",
      fieldType = "#{#p0.customFieldType}",
      fieldValue = "#{#p0.customFieldValue}",
      identify = @StatInvIdentity(
          invoiceCode = "#{#p0.invoiceCode}",
          invoiceNo = "#{#p0.invoiceNo}"
      )
  )
  public XResult updateCustomField(CustomFieldRequest customFieldRequest) {
    // The request object is passed to doPost unchanged, and the XResult it returns is handed back
    // directly.
    return doPost(customFieldRequest);
  }
}
