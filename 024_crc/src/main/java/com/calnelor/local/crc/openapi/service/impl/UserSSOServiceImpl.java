/*
 * Obtains a single sign-on token from the remote service and turns it into a login URL. getSsoUrl
 * validates the request, then sends it under its origin code through normalLoginService. It reads
 * the token from the reply data and picks a URL form according to ssoPage. Both the request and
 * the reply are logged with sensitive fields filtered out.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.UserSSORequest;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.UserSSOService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UserSSOServiceImpl extends XRestClientSupport implements UserSSOService {

    private static final Logger log = LoggerFactory.getLogger(UserSSOServiceImpl.class);

    @Value("${openapi.services.paths.sso}")
    private String ssoUrl;

    @Value("${xforce.baseUrl}")
    private String baseUrl;

    /**
     * The inherited uriPath here holds the default normal URL setting rather than a services path,
     * and sendRequest receives it as is.
     */
    @Value("${openapi.normal[default].url}")
    public void setUriPath(String uriPath) {
        super.uriPath = uriPath;
    }

    @Override
    @ApiLog("getBusinessOrderSSOUrl@#{#p0.username}")
    public XResult getSsoUrl(UserSSORequest userSSORequest) {
        // keep the password out of the log
        log.info("单点登录请求参数{}", JSON.toJSONString(userSSORequest,
                (PropertyFilter) (object, name, value) -> !"password".equals(name)));
        // validate returns null when the request passes; any other value is a failure and is
        // returned unchanged.
        XResult r = validate(userSSORequest);
        if (r != null) {
            return r;
        }

        XResult result = normalLoginService.sendRequest(userSSORequest.getOriginCode(), this.uriPath, userSSORequest);
        // Only successful replies are rewritten; a failed reply keeps whatever data the server
        // sent.
        if (result.isOk()) {
            String token = result.getJSONData().getString("xforce-saas-token");
            // An empty ssoPage gives baseUrl + ssoUrl + "/?id=<salesbillNo>&token=<token>". "1"
            // uses a fixed m_code and "0" uses the caller's pageCode. Any other value leaves the
            // server's data in place.
            if (StringUtils.isEmpty(userSSORequest.getSsoPage())) {
                String url = this.baseUrl + ssoUrl + "/?id=" + userSSORequest.getSalesbillNo() + "&token=" + token;
                result.setData(url);
            } else if ("1".equals(userSSORequest.getSsoPage())) {
                String url = this.baseUrl + String.format("?m_code=%s&sso=%s&token=%s", "all-electric-invoicing-login", "1", token);
                result.setData(url);
            } else if ("0".equals(userSSORequest.getSsoPage())) {
                String url = this.baseUrl + String.format("?m_code=%s&sso=%s&token=%s", userSSORequest.getPageCode(), "1", token);
                result.setData(url);
            }
        }
        // The data, result and jsonData fields are filtered out, so neither the token nor the URL
        // built from it reaches the log.
        log.info("单点登录返回：{}", JSON.toJSONString(result,
                (PropertyFilter) (object, name, value) -> !"data".equalsIgnoreCase(name) && !"result".equalsIgnoreCase(name) && !"jsonData".equalsIgnoreCase(name)));
        return result;
    }

    /**
     * Fails for a null request or an empty username, and passes everything else.
     */
    private static XResult validate(UserSSORequest userSSORequest) {
        if (userSSORequest == null) {
            return XResult.fail("请求参数异常");
        }
        if (StringUtils.isEmpty(userSSORequest.getUsername())) {
            return XResult.fail("用户名不能为空");
        }
        return null;
    }
}
