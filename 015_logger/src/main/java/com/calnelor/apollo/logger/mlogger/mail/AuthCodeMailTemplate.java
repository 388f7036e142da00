/*
 * Builds a verification-code mail: addYZM puts the code in a "Check Code" row, and makeContent
 * renders it with an empty client name.
 */
package com.calnelor.apollo.logger.mlogger.mail;

/**
 * @description: 验证码邮件模板
 */
public class AuthCodeMailTemplate extends BaseMailTemplate{

    /**
     * Returns a fresh template each time, because a template stops accepting rows once end() has
     * rendered it.
     */
    public static AuthCodeMailTemplate build(){
        return new AuthCodeMailTemplate();
    }

    /**
     * The label is fixed, so a second call replaces the code rather than adding a row.
     */
    public AuthCodeMailTemplate addYZM(String yzm){
        super.addInfo("Check Code", yzm);
        return this;
    }

    protected String makeContent(){
        return super.makeContent("",
                "Check Code", " Check Code 3分钟有效：").toString();
    }
}
