/*
 * Runs on a cron schedule (default 06:00 daily) and resubmits invoice authentication for earlier
 * auto-auth records. It does nothing unless openapi.auto.auth.request is non-blank. It loads
 * records whose code is in a configured list and that were created within the last N days (default
 * 45). Each record is copied into an InvoiceAuthRequest, which is passed to authCheck only when
 * the record has a 20-character number and no code, or when isNomarl accepts the code.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.crc.openapi.service.InvoiceAutoAuthService;
import com.calnelor.local.crc.openapi.service.JobService;
import com.calnelor.xplatframework.v2.common.utils.XDateUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JobServiceImpl implements JobService {

    private static final Logger log = LoggerFactory.getLogger(JobServiceImpl.class);

    /**
     * Defaults to null, which turns the job off.
     */
    @Value("${openapi.auto.auth.request:#{null}}")
    private String autoAuthRequst;

    /**
     * Held as text and parsed on each run; a non-numeric value throws NumberFormatException.
     */
    @Value("${openapi.auto.auth.request.count:45}")
    private String autoAuthRequstCount;

    /**
     * Only its blankness is checked; when set, it enables the tax-period override.
     */
    @Value("${openapi.auto.auth.request.code:#{null}}")
    private String autoAuthRequstCode;

    /**
     * Split on commas without trimming, so spaces would become part of the codes.
     */
    @Value("${openapi.auto.auth.request.list:90001,90002,900020,-1,900016,900011,900018,900028,800002}")
    private String autoAuthRequstCodeList;

    @Autowired
    private InvoiceAutoAuthService invoiceAutoAuthService;

    @Autowired
    private InvoiceAuthService invoiceAuthService;

    @Override
    @Scheduled(cron = "${openapi.auto.auth.request.cron:0 0 6 * * ?}")
    public void authApplyJob() {

        if(StringUtils.isBlank(autoAuthRequst)) {
            return;
        }

        log.info("authApplyJob定时扫描认证失败的发票，在此发票认证");

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());

        // With the default 45, the lower bound is 45 days before the current moment.
        calendar.add(Calendar.DATE, -Integer.parseInt(autoAuthRequstCount));

        String time = XDateUtil.format(calendar.getTime());

        LambdaQueryWrapper<InvoiceAutoAuthRequest> queryWrapper = Wrappers.lambdaQuery();

        queryWrapper.in(InvoiceAutoAuthRequest::getCode, Arrays.asList(autoAuthRequstCodeList.split(",")));
        // Keeps records whose createDate is on or after the formatted bound.
        queryWrapper.ge(InvoiceAutoAuthRequest::getCreateDate, time);

        List<InvoiceAutoAuthRequest> result = invoiceAutoAuthService.list(queryWrapper);

        if (CollectionUtils.isEmpty(result)) {
            return;
        }

        for (int i = 0; i < result.size(); i ++) {

            InvoiceAuthRequest authRequest = new InvoiceAuthRequest();

            authRequest.setInvoiceNo(result.get(i).getInvoiceNo());

            authRequest.setInvoiceCode(result.get(i).getInvoiceCode());

            authRequest.setTaxPeriod(result.get(i).getTaxPeriod());

            // For code 900020, and only when autoAuthRequstCode is set, the stored tax period is
            // replaced by XDateUtils.format("yyyyMM").
            if(StringUtils.equalsAny(result.get(i).getCode(), "900020")
                    && StringUtils.isNotBlank(autoAuthRequstCode)) {
                String applyTaxPeriod = XDateUtils.format("yyyyMM");
                authRequest.setTaxPeriod(applyTaxPeriod);
            }

            String invoiceNo = result.get(i).getInvoiceNo();
            String invoiceCode = result.get(i).getInvoiceCode();

            // A record with an empty code and a 20-character number qualifies without the isNomarl
            // check.
            boolean isNumEle = StringUtils.isEmpty(invoiceCode) && StringUtils.isNotEmpty(invoiceNo) && invoiceNo.length()==20;

            if(isNumEle || isNomarl(invoiceCode)) {
                invoiceAuthService.authCheck(authRequest);
            }
        }
    }

    /**
     * Accepts a 10-character code whose eighth character is 1 or 5, such as "0000000100", or a
     * 12-character code ending in "13", such as "000000000013". Any other length, and null or
     * empty, returns false.
     */
    public boolean isNomarl(String invoiceCode){

        if(!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode .length()== 10){
            String charAt = invoiceCode.substring(7, 8);
            if(charAt.equals("1") || charAt.equals("5")){
                return true;
            }
        }

        if(!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode.length()== 12){
            String charAt = invoiceCode.substring(10, 12);
            if(charAt.equals("13")){
                return true;
            }
        }
        return false;
    }
}
