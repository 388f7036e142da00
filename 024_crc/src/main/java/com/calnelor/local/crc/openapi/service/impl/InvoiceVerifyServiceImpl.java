/*
 * Verifies an invoice by mapping the incoming JSON to an InvoiceVerifyRequest and posting both
 * through the inherited REST support, using the path and handler that Spring injects. Annotation
 * aspects record statistics and guard against repeats: the Redis expiry annotation calls getKey
 * for its key, verifyRepeat for its fallback result, and reads isOk() on the result for its
 * persist flag. Both methods are reached by name from those expressions, so renaming or hiding
 * them breaks the guard.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.redis.expired.XRedisKeyExpired;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.commons.aspect.StatInvVerifyRequest;
import com.calnelor.local.crc.openapi.domain.InvoiceVerifyRequest;
import com.calnelor.local.crc.openapi.handler.VerifyRequestHandler;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.InvoiceVerifyService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 发票验真
 **/
@Service
public class InvoiceVerifyServiceImpl  extends XRestOperateSupport<JSONObject, InvoiceVerifyRequest> implements InvoiceVerifyService {

  @Value("${openapi.services.paths.verifyRequest}")
  public void setUriPath(String uriPath) {
    this.uriPath = uriPath;
  }

  @Autowired
  public void setOperateHandler(VerifyRequestHandler xOperateHandler) {
    this.xOperateHandler = xOperateHandler;
  }

  /**
   * 发票验真
   */
  @Override
  @StatInvVerifyRequest(
      amount = "#{#p0[amount]}",
      barcode = "#{#p0[barcode]}",
      staffId = "#{#p0[staffId]}",
      identify = @StatInvIdentity(invoiceCode = "#{#p0[invoiceCode]}", invoiceNo = "#{#p0[invoiceNo]}", invoiceType = "#{#p0[invoiceType]}"),
      originCode = "#{#p0.containsKey('originCode')?#p0.get('originCode'):''}"
  )
  @XRedisKeyExpired(
      persist = "#{#result.isOk()}",
      key = "#{#target.getKey(#p0)}",
      fallback = "#{#target.verifyRepeat(#p0)}"
  )
  public XResult verifyRequest(JSONObject requestData) {
    InvoiceVerifyRequest request = toVerifyRequest(requestData);
    // doPost gets the raw JSON as well as the mapped request object.
    return super.doPost(requestData, request);
  }


  public String getKey(JSONObject requestData) {
    // Placeholders are filled in the order code, number, origin: invoiceCode "A", invoiceNo "N"
    // and no originCode give "veri_A_N_"; a missing invoiceNo is formatted as "null".
    String key = "veri_%s_%s_%s";
    String invoiceCode = requestData.containsKey("invoiceCode") ? requestData.getString("invoiceCode") : "";
    String originCode = requestData.containsKey("originCode") ? requestData.getString("originCode") : "";
    String invoiceNo = requestData.getString("invoiceNo");
    return String.format(key, invoiceCode, invoiceNo, originCode);
  }


  public XResult verifyRepeat(JSONObject requestData) {
    // Returns a fixed 504 result without calling the remote service.
    return XResult.of("504", "短时间内请勿重复验真!");
  }

  /**
   * 将请求数据映射为java Object
   */
  private InvoiceVerifyRequest toVerifyRequest(JSONObject invoiceData) {
    InvoiceVerifyRequest verifyRequest = invoiceData.toJavaObject(InvoiceVerifyRequest.class);
    //新增检验码字段，截取后六位
    String checkCode = invoiceData.getString("checkCode");
    // A negative start keeps only the last six characters, so "1234567890" becomes "567890";
    // shorter values stay whole, and null stays null and fails the blank check, leaving the mapped
    // value in place.
    checkCode = StringUtils.substring(checkCode, -6);
    if (StringUtils.isNotBlank(checkCode)) {
      verifyRequest.setCheckCode(checkCode);
    }
    // The request's "amount" is sent as the amount without tax.
    verifyRequest.setAmountWithoutTax(invoiceData.getString("amount"));
    // The customer number comes from the inherited globalConfig, not from the request.
    verifyRequest.setCustomerNo(globalConfig.getCustomerNo());
    return verifyRequest;
  }

}
