/*
 * Prefills an ErrorMailTemplate with the standard rows, server IP, user id and error time, and the
 * client name, all taken from ClientConfig. Callers add the error and call end().
 */
package com.calnelor.apollo.logger.mlogger.mail;

import com.calnelor.apollo.config.ClientConfig;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * @description: 通用邮件模板构造器
 */
public class MailTemplateBuilder {

    private MailTemplateBuilder(){
        ;
    }

    /**
     * 从配置文件中读取客户端名称，默认生成
     */
    public static ErrorMailTemplate errMail(){
        ClientConfig conf = ClientConfig.getConfig();
        // The client name defaults to the value of the client.upgrade.filename property.
        return errMail(conf.getProperty("client.upgrade.filename"));
    }

    /**
     * 默认消息（服务端IP，用户ID，客户端名称，异常时间）
     */
    public static ErrorMailTemplate errMail(String clientName){
        ClientConfig conf = ClientConfig.getConfig();

        // The error time is stamped when this method runs, in yyyy-MM-dd HH:mm:ss form, not when
        // the mail is rendered.
        return ((ErrorMailTemplate) ErrorMailTemplate.build()
                .addInfo("Server Ip", conf.getProperty("netty.server.ip"))
                .addInfo("User Id", conf.getProperty("client.userId"))
                .addClientName(clientName))
                .addInfo("Error Time", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }
}
