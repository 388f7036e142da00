package com.calnelor.apollo.logger.mlogger.mail;

import java.util.List;

/**
 * 邮件服务器的发送请求
 */
public class MailInfo {

    private List<ToInfo> tos;

    private String title;

    private String content;

    public MailInfo(List<ToInfo> tos, String title, String content) {
        this.tos = tos;
        this.title = title;
        this.content = content;
    }

    public List<ToInfo> getTos() {
        return tos;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
