/*
 * Refuses non-login requests whose "needUserTokenCheck" entry is "true" unless the "accessToken"
 * entry decodes, with the configured JWT secret, into claims that hold a tenant, user or client
 * id. It only reads the shared record map and writes nothing back, so its sole effect is a 401
 * BusinessException when a condition fails.
 */
package com.calnelor.apollo.janus.standalone.checks;

import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.utils.userCenter.JwtDecoder;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * 这是第四个检查项
 *
 *
 */
 @Component
@Order(4)
public class FourTokenChecker implements Checker {

    private static final Logger log = LoggerFactory.getLogger(FourTokenChecker.class);

    /**
     * JWT密钥
     */
    @Value("${xforce.tenant.security.jwt.secret}")
    private String defaultSecret;



    /**
     * 用户token校验
     *
     * @param recordMap 检查项入参
     */
    @Override
    public void check(Map<String, String> recordMap) {


        /*是否是登录路径*/
        boolean isloginPath = Boolean.parseBoolean(recordMap.get("isloginPath"));
        // A missing key or any value other than "true" (case ignored) means the request is not on
        // a login path, so checking continues.
        if (isloginPath) {
            /*登录路径不校验token*/
            return;
        }
        /*是否要用户token校验*/
        String needUserTokenCheck = recordMap.get("needUserTokenCheck");
        // Any other value, including an absent entry or "yes", skips token validation entirely.
        if (StringUtils.isNotBlank(needUserTokenCheck) && needUserTokenCheck.equalsIgnoreCase("true")) {
            /*获取用户令牌 */
            String accessToken = recordMap.get("accessToken");

            if (StringUtils.isBlank(accessToken)) {
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value() , "token is  blank! ");
            }

            /*解析accessToken*/
            Map<String, String> claims = JwtDecoder.decode(accessToken, defaultSecret);

            // The decoder's null result is treated as a token that cannot be decoded.
            if (claims == null) {
                String message = "token解析失败";
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), message);
            }

            /*租户id*/
            String tenantId = claims.get("tenant_secret_id");
            /*用户id*/
            String userid = claims.get("userid");
            /*应用客户端id*/
            String clientId = claims.get("clientId");

            /*token过期*/
            if (StringUtils.isBlank(tenantId) && StringUtils.isBlank(userid) && StringUtils.isBlank(clientId)) {
                // The request is refused only when all three claims are blank, so a token carrying
                // just a userid, for example, passes.
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "token过期，请重新登录");
            }



        }




    }
}
