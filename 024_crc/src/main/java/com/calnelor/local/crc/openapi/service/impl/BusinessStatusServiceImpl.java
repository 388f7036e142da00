/*
 * Forwards business-status updates to a remote endpoint through the shared POST logic of
 * XRestOperateSupport. Spring injects the endpoint path and a BusinessStatusHandler through
 * setters into inherited fields. The annotations on the update method log the call and record
 * statistics. The method then posts the raw request JSON from the current SsdpContext together
 * with the typed status object.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvBusinessStatus;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.handler.BusinessStatusHandler;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.BusinessStatusService;
import com.calnelor.local.ssdp.SsdpContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class BusinessStatusServiceImpl
    extends XRestOperateSupport<JSON, InvoiceBusinessStatus> implements BusinessStatusService {

  /**
   * Spring calls this setter with the configured path, filling the inherited uriPath field that
   * the POST uses.
   */
  @Value("${openapi.services.paths.businessStatus}")
  public void setUriPath(String uriPath) {
    this.uriPath = uriPath;
  }

  @Autowired
  public void setOperateHandler(BusinessStatusHandler
      xOperateHandler) {
    this.xOperateHandler = xOperateHandler;
  }

  @Override
  @ApiLog("businessStatus@#{#p0.businessType+'@'+ #p0.businessNo+'_'+ #p0.businessStatus"
      + "+'@'+ #p0.invoiceNo}")
  @StatInvBusinessStatus(
      businessNo = "#{#p0.businessNo}",
      businessDate = "#{#p0.businessDate}",
      businessType = "#{#p0.businessType}",
      businessStatus = "#{#p0.businessStatus}",
      identify = @StatInvIdentity(
          invoiceCode = "#{#p0.invoiceCode}",
          invoiceNo = "#{#p0.invoiceNo}"
      )
  )
  public XResult updateBusinessStatus(InvoiceBusinessStatus businessStatus) {
    // The cast expects the current context's request data to be a fastjson JSON value; any other
    // type throws ClassCastException before any request is sent.
    return super.doPost((JSON) SsdpContext.current().getRequestData(), businessStatus);
  }

}
