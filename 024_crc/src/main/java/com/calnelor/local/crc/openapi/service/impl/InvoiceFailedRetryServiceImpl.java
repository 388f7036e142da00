/*
 * Sends an invoice-failure retry request by business number to a configured path. When the seller
 * tax number is blank but a seller number is given, it first looks up the company by origin code
 * and seller number and copies the taxNum of the first entry in the returned content. The request
 * then goes out through the normalLoginService inherited from XRestClientSupport.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceFailedRetryRequest;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.InvoiceFailedRetryService;
import com.calnelor.local.crc.openapi.service.QueryCompanyService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class InvoiceFailedRetryServiceImpl extends
    XRestClientSupport implements InvoiceFailedRetryService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceFailedRetryServiceImpl.class);
  @Autowired
  private QueryCompanyService queryCompanyService;

  @Value("${openapi.services.paths.retryByBusinessNo}")
  public void setUriPath(String uriPath) {
    this.uriPath = uriPath;
  }

  @Override
  public XResult retryByBusinessNo(InvoiceFailedRetryRequest invoiceFailedRetryRequest) {
    try {
      if(StringUtils.isBlank(invoiceFailedRetryRequest.getSellerTaxNo())&&StringUtils.isNotBlank(invoiceFailedRetryRequest.getSellerNo())){
        // The company lookup runs only when the tax number is missing and a seller number exists.
        // Otherwise the request is sent as it is.
        XResult queryCompanyByOrgCode = queryCompanyService
            .queryCompanyByOrgCode(invoiceFailedRetryRequest.getOriginCode(), invoiceFailedRetryRequest.getSellerNo());
        log.info("queryCompanyByOrgCode:{}",JSON.toJSONString(queryCompanyByOrgCode));
        if(queryCompanyByOrgCode!=null&&queryCompanyByOrgCode.getData()!=null){
          JSONArray content = queryCompanyByOrgCode.getJSONData().getJSONArray("content");
          log.info("queryCompanyByOrgCode content:{}",JSON.toJSONString(content));
          // Only the first element of content is used. An empty or missing content array leaves
          // the tax number blank, and the request is still sent.
          if(content!=null&&content.size()>0){
            invoiceFailedRetryRequest.setSellerTaxNo(content.getJSONObject(0).getString("taxNum"));
          }
        }
      }
      // The origin code selects the login context for the call, and uriPath is the configured
      // retry path.
      return normalLoginService
          .sendRequest(invoiceFailedRetryRequest.getOriginCode(), uriPath, invoiceFailedRetryRequest);
    } catch (Exception e) {
      // Any exception, including one from the company lookup, becomes a failure result whose
      // message ends with the exception's message.
      return XResult.fail("开票重试失败：" + e.getMessage());
    }
  }
}
