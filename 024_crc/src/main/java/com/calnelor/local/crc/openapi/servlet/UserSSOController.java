/*
 * Exposes a POST endpoint that passes a UserSSORequest straight to UserSSOService and returns that
 * service's result unchanged. The ApiLog template is evaluated on each call. It calls getSsoPage
 * on this controller with the request's ssoPage, or an empty string when ssoPage is null, and adds
 * the request's pageCode and username to the log text.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.UserSSORequest;
import com.calnelor.local.crc.openapi.service.UserSSOService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class UserSSOController {
    private static final Logger log = LoggerFactory.getLogger(UserSSOController.class);

    /**
     * Name shared with the Ssdp annotation on getSsoUrl and its property keys.
     */
    public static final String SSDP_GET_BUSINESS_ORDER_URL = "getBusinessOrderUrl";

    @Autowired
    private UserSSOService userSSOService;


    @PostMapping(value = "/getBusinessOrderUrl")
    @Ssdp(name = SSDP_GET_BUSINESS_ORDER_URL, successCode = "${local.servlet.ssdp.getBusinessOrderUrl.successCode}", successDesc = "${local.servlet.ssdp.getBusinessOrderUrl.successDesc}", failureCode = "${local.servlet.ssdp.getBusinessOrderUrl.failureCode}", failureDesc = "${local.servlet.ssdp.getBusinessOrderUrl.failureDesc}")
    @ApiLog(value = "获取单点登录地址【#{#this.getSsoPage(#p0.ssoPage?:'')}】page:#{#p0.pageCode} @#{#p0.username}")
    public XResult getSsoUrl(@SsdpParam @RequestBody UserSSORequest userSSORequest) {
        return userSSOService.getSsoUrl(userSSORequest);
    }

    /**
     * Builds a readable page label for the log message from the ssoPage code. Null or empty maps
     * to the invoice issue/print page label, "1" maps to the issuer login page label, and any
     * other value maps to "unknown".
     */
    public String getSsoPage(String ssoPage) {
        if(StringUtils.isEmpty(ssoPage))
            return "业务单发票开票/打印页面";
        if("1".equals(ssoPage))
            return "开票人登录页面";
        return "未知的";
    }


}
