/*
 * Serializable request bean; Lombok @Data generates its accessors, equals, hashCode and toString.
 * UserSSOService.getSsoUrl takes it as input.
 */
package com.calnelor.local.crc.openapi.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 功能描述: 用户单点登陆地址获取入参
 */
@Data
public class UserSSORequest implements Serializable {

    private String username;

    private String password;

    private String salesbillNo;

    private String ssoPage;
    //页面code
    private String pageCode;
    //对应单据code
    private String originCode;
}
