/*
 * Tracks invoices that need automatic authentication requests in a MyBatis-Plus table keyed by
 * invoice code and number. dealResult takes an XResult, turns its data into an
 * InvoiceAutoAuthRequest and copies the code over. It acts only when the code is in a configurable
 * list and the invoice passes an identity check. handleResult fills a missing tax period from the
 * latest StatInvAuthRequest record. It then inserts a new row, increments the counter on an
 * existing row, or deletes the row.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.mapper.InvoiceAutoAuthMapper;
import com.calnelor.local.crc.commons.service.StatInvAuthRequestService;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAutoAuthService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class InvoiceAutoAuthServiceImpl extends ServiceImpl<InvoiceAutoAuthMapper, InvoiceAutoAuthRequest> implements
    InvoiceAutoAuthService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceAutoAuthServiceImpl.class);
  @Autowired
  private StatInvAuthRequestService statInvAuthRequestService;

  /**
   * This is a comma-separated list of codes. Entries are not trimmed, so a space after a comma
   * makes that entry unmatchable.
   */
  @Value("${openapi.auto.auth.request.list:90001,90002,900020,-1,900016,900011,900018,900028,800002}")
  private String autoAuthRequstCodeList;

  @Override
  public void dealResult(XResult request) {
    // The XResult data must be a JSONObject, because toInvoiceAutoAuthRequest casts it.
    InvoiceAutoAuthRequest invoiceAutoAuthRequest = toInvoiceAutoAuthRequest(request);
    invoiceAutoAuthRequest.setCode(request.getCode());
    String invoiceCode = invoiceAutoAuthRequest.getInvoiceCode();
    String invoiceNo = invoiceAutoAuthRequest.getInvoiceNo();
    //判断code码是不是指定的请求验真code
    List<String> list = Arrays.asList(autoAuthRequstCodeList.split(","));
    if (!list.contains(invoiceAutoAuthRequest.getCode())) {
      return;
    }
    // The first branch needs a non-blank code and number that pass isNomarl. The second branch
    // takes an empty code with a number of exactly 20 characters, and it leaves the code out of
    // the queries below.
    if (StringUtils.isNotBlank(invoiceCode) && StringUtils.isNotBlank(invoiceNo) &&
        this.isNomarl(invoiceCode)) {
      this.handleResult(invoiceAutoAuthRequest, invoiceCode, invoiceNo);
    } else if (StringUtils.isEmpty(invoiceCode) && StringUtils.isNotEmpty(invoiceNo)
        && invoiceNo.length() == 20) {
      //增加20位发票号码的发票
      this.handleResult(invoiceAutoAuthRequest, invoiceCode, invoiceNo);
    }
  }

  private void handleResult(InvoiceAutoAuthRequest invoiceAutoAuthRequest, String invoiceCode,
      String invoiceNo) {
    //如果没有税期,则查询statInvAuthRequest,获取税期
    if (StringUtils.isBlank(invoiceAutoAuthRequest.getTaxPeriod())) {
      LambdaQueryWrapper<StatInvAuthRequestEntity> authWrapper = Wrappers.lambdaQuery();
      // The invoice code condition is added only when the code is not empty, so 20-character
      // numbers match on the number alone.
      authWrapper.eq(StringUtils.isNotEmpty(invoiceCode),
          StatInvAbstractEntity::getInvoiceCode, invoiceCode);
      authWrapper.eq(StatInvAbstractEntity::getInvoiceNo, invoiceNo);
      authWrapper.orderByDesc(StatInvAbstractEntity::getTimeStamp);
      // Sorting by timestamp in descending order with "limit 0,1" picks only the most recent
      // record.
      authWrapper.last("limit 0,1");
      StatInvAuthRequestEntity resultEntity = statInvAuthRequestService
          .getOne(authWrapper);
      if (null != resultEntity) {
        invoiceAutoAuthRequest.setTaxPeriod(resultEntity.getTaxPeriod());
      }
    }
    LambdaQueryWrapper<InvoiceAutoAuthRequest> queryWrapper = Wrappers.lambdaQuery();
    queryWrapper.eq(StringUtils.isNotEmpty(invoiceCode),
        InvoiceAutoAuthRequest::getInvoiceCode, invoiceCode);
    queryWrapper.eq(InvoiceAutoAuthRequest::getInvoiceNo, invoiceNo);
    // The existing auto-auth row is looked up with the same optional code condition.
    final InvoiceAutoAuthRequest result = getOne(queryWrapper);
    log.info("自动勾选请求reuslt={}", JSON.toJSONString(result));
    if (null == result) {
      // A new row is saved only once a tax period is known, with its counter starting at 0.
      if (StringUtils.isNotBlank(invoiceAutoAuthRequest.getTaxPeriod())) {
        invoiceAutoAuthRequest.setAutoRequestCount(0);
        invoiceAutoAuthRequest.setCreateDate(XDateUtils.format(new Date()));
        this.save(invoiceAutoAuthRequest);
      }
    } else {
      // With a tax period, the existing row takes the new code, its counter rises by one (for
      // example, from 2 to 3) and its last-update time is stamped.
      if (StringUtils.isNotBlank(invoiceAutoAuthRequest.getTaxPeriod())) {
        result.setCode(invoiceAutoAuthRequest.getCode());
        result.setAutoRequestCount(result.getAutoRequestCount() + 1);
        result.setLastUpdate(XDateUtils.format(new Date()));
        this.saveOrUpdate(result);
      } else if ("1".equals(invoiceAutoAuthRequest.getCode())) {
        //认证成功(code = 1)时删除记录
        removeById(result.getId());
      }

    }
  }

  private InvoiceAutoAuthRequest toInvoiceAutoAuthRequest(XResult xResult) {
    InvoiceAutoAuthRequest authResult = InvoiceAutoAuthRequest.of(
        (JSONObject) xResult.getData());
    return authResult;
  }

  /**
   * 判断是否为正常发票
   */
  public boolean isNomarl(String invoiceCode) {
    // For a 10-character code, the character at index 7 decides. For example, "0000000100" has '1'
    // there and returns true.
    if (!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 10) {
      final String charAt = invoiceCode.substring(7, 8);
      if (charAt.equals("1") || charAt.equals("5")) {
        return true;
      }
    }
    // For a 12-character code, the last two characters must be "13". For example, "000000000013"
    // returns true. Every other length returns false.
    if (!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 12) {
      final String charAt = invoiceCode.substring(10, 12);
      if (charAt.equals("13")) {
        return true;
      }
    }
    return false;
  }
}
