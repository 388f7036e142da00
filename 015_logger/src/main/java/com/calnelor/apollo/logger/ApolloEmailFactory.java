/*
 * Sends notification email by one of two routes. One route goes straight over SMTP through
 * MailUtil, gated by the enable property, and appends the host address to the subject. The other
 * route serializes a MailInfo to JSON, posts it to the emailUrl server and parses the reply into a
 * ServerResponse. A lazily created singleton holds the address, read once at construction. Missing
 * receivers and titles are filled from the receivers and title properties.
 */
package com.calnelor.apollo.logger;

import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.logger.mlogger.mail.MailInfo;
import com.calnelor.apollo.logger.mlogger.mail.ServerResponse;
import com.calnelor.apollo.logger.mlogger.mail.ToInfo;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.HttpUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮件通知
 */
public class ApolloEmailFactory {

    private static final Logger logger = LoggerFactory.getLogger(ApolloLoggerFactory.class);

    private static ApolloEmailFactory factory = null;

    private String ipAddress = null;

    private ApolloEmailFactory() {
        // The address is captured once and reused in every SMTP subject.
        this.ipAddress = SystemUtil.getIP("eth1");
    }

    public static ApolloEmailFactory getFactory() {
        if (null == factory) {
            synchronized (ApolloEmailFactory.class) {
                if (null == factory) {
                    factory = new ApolloEmailFactory();
                }
            }
        }
        return factory;
    }

    /**
     * Returns false without sending when enable is off. Blank receivers fall back to the
     * configured list. The subject is the title with the address appended directly when the
     * address is not blank, so title "Alert" plus address A becomes "AlertA".
     */
    public boolean sendEmail(String title, String content, String receivers) {
        boolean isSuccess = false;
        if (EmailConfig.getConfig().getBooleanProperty("enable", false)) {
            if (StringUtils.isBlank(receivers)) {
                receivers = EmailConfig.getConfig().getProperty("receivers");
            }
            if (StringUtils.isNotBlank(this.ipAddress)) {
                isSuccess = MailUtil.sendMail(receivers, title + this.ipAddress, content);
            } else {
                isSuccess = MailUtil.sendMail(receivers, title, content);
            }
        }
        return isSuccess;
    }

    public boolean sendEmail(String content) {
        boolean isSuccess = false;
        String receivers = EmailConfig.getConfig().getProperty("receivers");
        String title = EmailConfig.getConfig().getProperty("title");
        // The result is whatever MailUtil reports through the three-argument overload, false when
        // sending is disabled.
        isSuccess = sendEmail(title, content, receivers);
        return isSuccess;
    }

    /**
     * Each array element becomes one ToInfo recipient; a null array throws NullPointerException in
     * the loop. Unlike the config-based overload, the title is passed through without a default.
     */
    public ServerResponse sendEmailByServer(String title, String content, String[] receivers) {
        List<ToInfo> tos = new ArrayList<ToInfo>();
        for (String add : receivers) {
            tos.add(new ToInfo(add));
        }
        String MailInfoJson = JacksonUtil.getInstance().toJson(new MailInfo(tos, title, content));
        return doSendEmail(MailInfoJson);
    }

    public ServerResponse sendEmailByServer(String content) {
        ServerResponse response = null;
        String receivers = EmailConfig.getConfig().getProperty("receivers");
        String title = EmailConfig.getConfig().getProperty("title");
        // Returns null without posting when no receivers are configured. String.split keeps empty
        // middle entries, so "a,,b" yields three ToInfo objects, one of them empty.
        if (StringUtils.isNotBlank(receivers)) {
            String[] reArr = receivers.split(",");
            List<ToInfo> tos = new ArrayList<ToInfo>();
            for (String re : reArr) {
                tos.add(new ToInfo(re));
            }
            if (StringUtils.isBlank(title)) {
                // A blank configured title is replaced so the request always carries a subject.
                title = "no subject";
            }
            String MailInfoJson = JacksonUtil.getInstance().toJson(new MailInfo(tos, title, content));
            response = doSendEmail(MailInfoJson);
        }
        return response;
    }

    public ServerResponse sendEmailByServer(MailInfo mailInfo) {
        String MailInfoJson = JacksonUtil.getInstance().toJson(mailInfo);

        return doSendEmail(MailInfoJson);
    }

    /**
     * Returns null when emailUrl is blank, when the reply is blank, or when posting or parsing
     * throws; exceptions are logged and not rethrown.
     */
    private ServerResponse doSendEmail(String MailInfoJson) {
        ServerResponse response = null;

        String serverUrl = EmailConfig.getConfig().getProperty("emailUrl");
        if (StringUtils.isNotBlank(serverUrl)) {
            try {
                if (!StringUtils.isNotBlank(serverUrl)) {
                    return response;
                }

                String res = HttpUtil.doPostJson(serverUrl, MailInfoJson);
                // The raw server reply is logged at info level before it is parsed.
                logger.info("<<<<<<<<<<<<<<res>>>>>>>>>>>>>>>:" + res);
                if (StringUtils.isBlank(res)) {
                    return response;
                }
                response = (ServerResponse) JacksonUtil.getInstance().fromJson(res, ServerResponse.class);

            } catch (Exception e) {
                logger.error(ErrorUtil.getStackMsg(e));
            }
        }
        return response;
    }

}
