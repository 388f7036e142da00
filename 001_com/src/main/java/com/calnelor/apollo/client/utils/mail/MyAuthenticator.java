package com.calnelor.apollo.client.utils.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件服务器用户名密码认证
 */
public class MyAuthenticator extends Authenticator {

    private final String user;

    private final String pwd;

    public MyAuthenticator(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, pwd);
    }
}
