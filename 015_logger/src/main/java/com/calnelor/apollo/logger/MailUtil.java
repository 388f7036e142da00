/*
 * Sends HTML email over SMTP with JavaMail, reusing one lazily created Session and one connected
 * Transport kept in static fields. The static block writes the SMTP settings into the JVM system
 * properties: host from EmailConfig, authentication on, and 3000 ms connect and read timeouts.
 * sendMail turns the enable switch off after a MessagingException, so later sends do nothing until
 * it is set again. A transport listener records delivery outcomes in a shared state holder. On a
 * failed delivery it sends a webhook notice, closes the transport and clears it, so the next send
 * reconnects.
 */
package com.calnelor.apollo.logger;

import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailUtil {

    private static final Logger logger = LoggerFactory.getLogger(MailUtil.class);
    /**
     * Shared by every listener callback; it holds the most recent delivery outcome.
     */
    final static DeliveredStateFuture future = new DeliveredStateFuture();

    private volatile static Session session = null;
    private volatile static Transport transport = null;
    private volatile static ApolloTransportListener transportListener = new ApolloTransportListener();
    /**
     * System.getProperties returns the live JVM-wide properties, so these SMTP settings are
     * visible to the whole process.
     */
    private static Properties props = System.getProperties();
    static {
        props.setProperty("mail.smtp.host", EmailConfig.getConfig().getProperty("mail.smtp.host", "localhost"));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.connectiontimeout", "3000");
        props.setProperty("mail.smtp.timeout", "3000");
    }

    /**
     * 
     * @param emailAddress
     * @param topic
     * @param emailMsg
     * @return 是否发送成功 非异步
     */
    public static boolean sendMail(String emailAddress, String topic, String emailMsg) {
        // Returns true whenever no exception escapes, including when the enable switch is off and
        // nothing is sent. Any non-messaging Throwable leaves the result false without being
        // logged.
        boolean result = false;
        try {
            sendMailE(emailAddress, topic, emailMsg);
            result = true;
        } catch (MessagingException e) {
            EmailConfig.getConfig().setProperties("enable", "false");
            logger.error(ErrorUtil.getStackMsg(e));
        } catch (Throwable e) {

        }
        return result;
    }

    private static void sendMailE(String toAddress, String subject, String body) throws MessagingException {
        /**
         * 判断邮件开关
         */
        if (EmailConfig.getConfig().getBooleanProperty("enable", false)) {
            // 创建 Session
            Session session = getSession();

            // 创建 邮件信息
            MimeMessage msg = new MimeMessage(session);
            // 设置 发件人
            msg.setFrom(new InternetAddress(EmailConfig.getConfig().getProperty("sender")));
            // 设置 主题
            msg.setSubject(subject);
            // 设置 正文
            msg.setContent(body, "text/html;charset=utf-8");

            // getSession must run before this call, because getTransport reads the static session
            // field to build the transport.
            Transport transport = getTransport();
            // 设置 收件人
            String[] arr = toAddress.split(",");
            // A null address string throws earlier at split, and sendMail's Throwable catch turns
            // that into false. For "a,b", count is 2, giving two TO recipients.
            int count = CollectionUtils.size(arr);
            if (count > 0) {
                InternetAddress[] address = new InternetAddress[count];
                for (int i = 0; i < count; i++) {
                    address[i] = new InternetAddress(arr[i]);
                }
                msg.addRecipients(Message.RecipientType.TO, address);
            }
            // Sends only to the TO recipients set above. Delivery outcomes also reach the
            // registered listener as transport events.
            transport.sendMessage(msg, msg.getRecipients(Message.RecipientType.TO));
        }

    }

    /**
     * session初始化
     * 
     * @return
     */
    protected static Session getSession() {
        // The session field is volatile, so a thread that sees it non-null also sees the fully
        // built Session.
        if (session == null) {
            synchronized (MailUtil.class) {
                if (session == null) {
                    session = Session.getInstance(props);
                }
            }
        }
        return session;
    }

    /**
     * Transport初始化
     * 
     * @return
     */
    protected static Transport getTransport() throws MessagingException {
        // The first call creates the transport, registers the listener, and connects with the
        // configured host, port (default 25), sender as user name, and password.
        if (transport == null) {
            synchronized (MailUtil.class) {
                if (transport == null) {
                    transport = session.getTransport();
                    transport.addTransportListener(transportListener);
                    transport.connect(props.getProperty("mail.smtp.host"), EmailConfig.getConfig().getIntProperty("mail.smtp.port", 25), EmailConfig.getConfig().getProperty("sender"),
                            EmailConfig.getConfig().getProperty("password"));
                }
            }
        } else {
            // A cached transport that has lost its connection is detached from the listener and
            // replaced by a new, freshly connected one.
            if (!transport.isConnected()) {
                transport.removeTransportListener(transportListener);
                synchronized (MailUtil.class) {
                    transport = session.getTransport();
                    transport.addTransportListener(transportListener);
                    transport.connect(props.getProperty("mail.smtp.host"), EmailConfig.getConfig().getIntProperty("mail.smtp.port", 25), EmailConfig.getConfig().getProperty("sender"),
                            EmailConfig.getConfig().getProperty("password"));
                }
            }
        }
        return transport;
    }

    /**
     * 用枚举状态来进行状态传递
     */
    private enum DeliveredState {
        /**
         * The state stays INITIAL until the first delivery event arrives.
         */
        INITIAL, MESSAGE_DELIVERED, MESSAGE_NOT_DELIVERED, MESSAGE_PARTIALLY_DELIVERED
    };

    /**
     * 定义邮件传输完成状态的，类似Future
     */
    private static class DeliveredStateFuture {
        /**
         * 初始状态
         */
        private DeliveredState state = DeliveredState.INITIAL;

        /**
         * Blocks only while the state is INITIAL. setState only ever stores one of the three
         * outcome values, so once any event arrives, later calls return immediately.
         */
        synchronized void waitForReady() throws InterruptedException {
            if (state == DeliveredState.INITIAL) {
                wait();
            }
        }

        synchronized DeliveredState getState() {
            return state;
        }

        synchronized void setState(DeliveredState newState) {
            state = newState;
            // notifyAll wakes every thread blocked in waitForReady, not just one.
            notifyAll();
        }
    }

    /**
     * 传输监听器
     */
    private static class ApolloTransportListener implements TransportListener {
        public void messageDelivered(TransportEvent transportEvent) {
            future.setState(DeliveredState.MESSAGE_DELIVERED);
        }

        public void messageNotDelivered(TransportEvent transportEvent) {
            ApolloDdingFactory.getFactory().sendDdingNotice("邮件发送失败");
            // The shared transport is detached, closed and set to null, so getTransport builds and
            // connects a new one on the next send. A failed close is logged and also reported by
            // webhook.
            transport.removeTransportListener(transportListener);
            try {
                transport.close();
            } catch (MessagingException e) {
                logger.error(ErrorUtil.getStackMsg(e));
                ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.getStackMsg(e));
            } finally {
                transport = null;
            }
            future.setState(DeliveredState.MESSAGE_NOT_DELIVERED);
        }

        public void messagePartiallyDelivered(TransportEvent transportEvent) {
            future.setState(DeliveredState.MESSAGE_PARTIALLY_DELIVERED);
        }
    }
}
