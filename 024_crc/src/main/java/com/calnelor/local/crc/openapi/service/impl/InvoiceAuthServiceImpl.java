/*
 * Sends invoice authentication checks to a remote endpoint through XRestOperateSupport, using
 * AuthCheckHandler as the operate handler. Before posting, the method fixes the request's xcode
 * and fills the tenant code and customer number from GlobalConfig. Whatever values the caller set
 * for those three fields are overwritten. Annotations log each call and record its tax period,
 * origin code and invoice identity.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvAuthRequest;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.handler.AuthCheckHandler;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.ssdp.SsdpContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class InvoiceAuthServiceImpl
    extends XRestOperateSupport<JSON, InvoiceAuthRequest> implements InvoiceAuthService {

  /**
   * GlobalConfig supplies the tenant code and customer number that are written into every request.
   */
  @Autowired
  private GlobalConfig globalConfig;

  @Value("${openapi.services.paths.authCheck}")
  public void setUriPath(String uriPath) {
    this.uriPath = uriPath;
  }

  /**
   * Spring calls this setter to fill the inherited handler field that doPost uses.
   */
  @Autowired
  public void setOperateHandler(AuthCheckHandler xOperateHandler) {
    this.xOperateHandler = xOperateHandler;
  }

  @Override
  @StatInvAuthRequest(
      taxPeriod = "#{#p0.taxPeriod}",
      originCode = "#{#p0.originCode}",
      identify = @StatInvIdentity(
          invoiceCode = "#{#p0.invoiceCode}",
          invoiceNo = "#{#p0.invoiceNo}"
      )
  )
  @ApiLog("authCheck@#{#p0.taxPeriod+'@'+ #p0.invoiceCode+'_'+ #p0.invoiceNo}")
  public XResult authCheck(InvoiceAuthRequest authRequest) {
    authRequest.setXcode("ELAUTH");
    authRequest.setTenantCode(globalConfig.getTenantCode());
    authRequest.setCustomerNo(globalConfig.getCustomerNo());
    // The raw request data of the current SsdpContext must be a fastjson JSON value, or the cast
    // throws.
    return super.doPost((JSON) SsdpContext.current().getRequestData(), authRequest);
  }

}
