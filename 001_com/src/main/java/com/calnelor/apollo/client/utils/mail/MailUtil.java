/*
 * Sends HTML email with optional CC, BCC and file attachments through JavaMail, configured from
 * ClientConfig properties read once when the class loads. sendEmail picks the route: when
 * mail_validate is empty or "true" it sends once, with authentication, through the configured SMTP
 * host. Otherwise sendAnonymousEmail looks up each recipient domain's MX records over DNS and
 * tries those hosts in turn without authentication. Both routes end in sendMail, which builds the
 * MimeMessage and calls Transport.send.
 */
package com.calnelor.apollo.client.utils.mail;

import com.calnelor.apollo.config.ClientConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * @Description 发送邮箱工具
 *
 */
public class MailUtil {

    /**
     * These static fields are read once at class load, so later changes to the configuration are
     * not seen here.
     */
    private static String mailSmtpHost =  ClientConfig.getConfig().getProperty("mail_smtp_host");
    private static String mailSmtpPort = ClientConfig.getConfig().getProperty("mail_smtp_port");
    private static String mailUserName =  ClientConfig.getConfig().getProperty("mail_username");
    private static String mailPassword =  ClientConfig.getConfig().getProperty("mail_password");
    private static String mailFrom =  ClientConfig.getConfig().getProperty("mail_from");
    private static String mailValidate =  ClientConfig.getConfig().getProperty("mail_validate");
    private static String mailTlsEnable =  ClientConfig.getConfig().getProperty("mail_smtp_starttls_enable");


    /**
     * 发送邮件
     * @param toAddress 收件人地址列表
     * @param CCAddress 抄送地址列表
     * @param BCCAddress 密送地址列表
     * @param attPaths 附件路径列表
     * @param mailSubject 邮件主题
     * @param mailContent 邮件内容
     * @throws Exception
     */
    public static void sendEmail(List<String> toAddress, List<String> CCAddress,List<String> BCCAddress, List<String> attPaths, String mailSubject, String mailContent)
            throws Exception {
        // Any value other than empty or "true", such as "false", selects direct MX delivery; the
        // authenticated path passes a null host because sendMail then uses mail_smtp_host.
        if(StringUtils.isEmpty(mailValidate) || "true".equals(mailValidate)){
            sendMail(toAddress, CCAddress, BCCAddress, attPaths, mailSubject, mailContent,null);
        }else{
            sendAnonymousEmail(toAddress,CCAddress,BCCAddress,attPaths,mailSubject,mailContent);
        }
    }

    /**
     * 邮件服务器无需要认证时用
     *
     */
    private static void sendAnonymousEmail(List<String> toAddress, List<String> CCAddress,List<String> BCCAddress, List<String> attPaths, String mailSubject, String mailContent
    )throws Exception {
        String dns = "dns://";
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put("java.naming.factory.initial",
                "com.sun.jndi.dns.DnsContextFactory");
        env.put("java.naming.provider.url", dns);

        Object[] tos = toAddress.toArray();
        try {
            DirContext ctx = new InitialDirContext(env);
            for(Object toObj :tos){
                /** domain为邮件地址中@后面的字符 */
                String to = (String) toObj;
                // Everything after the first '@' is taken as the domain; for an address without
                // '@', indexOf returns -1, so the whole string is used.
                String domain = to.substring(to.indexOf('@') + 1);
                /** 取得domain的MX记录 */
                Attributes attrs = ctx.getAttributes(domain, new String[] { "MX" });
                /** 如果没有取到MX记录 */
                if (attrs == null || attrs.size() <= 0) {
                    // This exception, or a failed delivery below, ends the loop, so the remaining
                    // recipients are not sent to.
                    throw new IllegalStateException("Error: Your DNS server has no Mail eXchange records!");
                }

                List<String> toList = new ArrayList<String>();
                // Each To address is sent as its own message, but the CC and BCC lists go with
                // every one, so with two To addresses each CC and BCC address receives two copies.
                toList.add(to);

                NamingEnumeration servers = attrs.getAll();
                String smtpHost = null;
                boolean isSend = false;
                StringBuffer buf = new StringBuffer();
                while (!isSend && servers.hasMore()) {
                    Attribute hosts = (Attribute) servers.next();
                    for (int i = 0; i < hosts.size(); i++) {
                        smtpHost = (String) hosts.get(i);
                        // MX values have the form "preference host", so the text after the last
                        // space is the host: "10 mxhost" gives "mxhost". Hosts are tried in the
                        // order returned, not sorted by preference.
                        smtpHost = smtpHost.substring(smtpHost.lastIndexOf(' ') + 1);
                        try {
                            sendMail(toList, CCAddress, BCCAddress,
                                    attPaths, mailSubject, mailContent,smtpHost);
                            // The break leaves only the inner loop; the while condition then stops
                            // because isSend is true.
                            isSend = true;
                            // 已有成功发送
                            break;
                        } catch (Exception e) {
                            // Each host's failure is collected so the final exception lists why
                            // every host failed.
                            buf.append(e.toString()).append("\r\n");
                            continue;
                        }
                    }
                }
                // 所有邮件服务器都无法发送时
                if (!isSend) {
                    throw new IllegalStateException("Error: Send email error." + buf.toString());
                }
            }
        } catch (NamingException e) {
            throw e;
        }

    }

    @SuppressWarnings("unused")
    private static void sendMail(List<String> toAdreess, List<String> CCAdress,List<String> BCCAdress, List<String> attPaths, String mailSubject, String mailContent,String smtpHost)
            throws Exception {
        Properties props = new Properties();
        // Authenticated mode uses the configured host and port, enables STARTTLS only when
        // mail_smtp_starttls_enable is set, and has the client check the server's certificate host
        // name; the smtpHost argument is ignored here.
        if(StringUtils.isEmpty(mailValidate) || "true".equals(mailValidate)) {
            props.put("mail.smtp.host", mailSmtpHost);
            props.put("mail.smtp.port", mailSmtpPort);
            if (mailTlsEnable != null) {
                props.put("mail.smtp.starttls.enable", mailTlsEnable);
            }
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.ssl.checkserveridentity", "true");
        }else{
            props.put("mail.smtp.auth", "false");
            // Anonymous mode connects to the MX host chosen by the caller, on the default SMTP
            // port because none is set.
            props.put("mail.smtp.host", smtpHost);
        }

        Session mailSession = null;
        if (StringUtils.isEmpty(mailValidate) || "true".equals(mailValidate)) {
            mailSession = Session.getInstance(props, new MyAuthenticator(mailUserName, mailPassword));
        } else {
            mailSession = Session.getInstance(props, null);
        }

        // 发件人
        InternetAddress fromAddress = new InternetAddress(mailFrom);

        // 收件人
        Address toAddress[] = null;
        Address ccAddress[] = null;
        Address bccAddress[] = null;
        // Each address string is parsed by InternetAddress, which throws AddressException on a
        // malformed one before anything is sent.
        if (toAdreess != null) {
            toAddress = new Address[toAdreess.size()];
            for (int i = 0; i < toAdreess.size(); i++) {
                toAddress[i] = new InternetAddress(toAdreess.get(i));
            }
        }
        if (CCAdress != null) {
            ccAddress = new Address[CCAdress.size()];
            for (int i = 0; i < CCAdress.size(); i++) {
                ccAddress[i] = new InternetAddress(CCAdress.get(i));
            }
        }

        if (BCCAdress != null) {
            bccAddress = new Address[BCCAdress.size()];
            for (int i = 0; i < BCCAdress.size(); i++) {
                bccAddress[i] = new InternetAddress(BCCAdress.get(i));
            }
        }
        MimeMessage message = new MimeMessage(mailSession);
        message.setFrom(fromAddress);
        message.addRecipients(Message.RecipientType.TO, toAddress);
        if(ccAddress != null && ccAddress.length > 0){
            message.addRecipients(Message.RecipientType.CC, ccAddress);
        }
        if(bccAddress != null && bccAddress.length > 0){
            message.addRecipients(Message.RecipientType.BCC, bccAddress);
        }
        // 邮件发送日期
        message.setSentDate(Calendar.getInstance().getTime());
        message.setSubject(mailSubject);
        // This HTML body is kept only when attPaths is null; otherwise it is replaced below by a
        // multipart holding the same HTML and the files.
        message.setContent(mailContent, "text/html;charset=utf-8");

        if (attPaths != null) {
            // 正文与所有附件放在同一个Multipart中
            Multipart mp = new MimeMultipart();
            BodyPart contentPart = new MimeBodyPart();
            contentPart.setContent(mailContent, "text/html;charset=utf-8");
            mp.addBodyPart(contentPart);
            for (int i = 0; i < attPaths.size(); i++) {
                BodyPart bp = new MimeBodyPart();
                FileDataSource fileds = new FileDataSource(attPaths.get(i));
                bp.setDataHandler(new DataHandler(fileds));
                // The attachment is named after the file's own name, without its directory path.
                bp.setFileName(fileds.getName());

                mp.addBodyPart(bp);
            }
            message.setContent(mp);
            // Transport.send also calls saveChanges, so the headers are updated in both branches.
            message.saveChanges();
        }

        Transport.send(message);
    }
}
