/*
 * Publishes log text to JMS queues through a Qpid pooled connection factory, which getFactory
 * builds along with the date formatter before creating the singleton. pushLog holds a lock while
 * it lazily opens one session, takes or caches one producer per queue name, and sends a text
 * message. On a failure it turns isLoggerEnable off, alerts by webhook and email, and drops the
 * session and producer cache. While that flag is off, messages only go to the local logger.
 * getConnection, getSession and the pool setup also switch the flag off and send email when they
 * fail.
 */
package com.calnelor.apollo.logger;

import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.config.InnerMQConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.SystemUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.qpid.client.PooledConnectionFactory;
import org.apache.qpid.url.URLSyntaxException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApolloLoggerFactory {

    private static final Logger logger = LoggerFactory.getLogger(ApolloLoggerFactory.class);
    /**
     * Gives millisecond precision and a zone name, for example "yyyy/MM/dd" date, then
     * HH:mm:ss:SSS and the zone.
     */
    protected static final String DEFAULT_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss:SSS zzz";
    /**
     * Assigned only inside getFactory, so it is set before any instance method such as logger can
     * run.
     */
    protected static DateFormat dateFormatter = null;
    private static ApolloLoggerFactory factory = null;
    private static volatile PooledConnectionFactory pooledConnectionFactory = null;
    private String ipAddress = null;
    /**
     * The connection is static and shared by every user of this class, while the session and
     * producer cache belong to the single instance.
     */
    private static Connection connection = null;
    private Session session = null;
    /**
     * Keyed by queue name and accessed only under reentrantLock in pushLog; it is cleared whenever
     * a send fails, because its producers belong to the discarded session.
     */
    Map<String, MessageProducer> cache = new HashMap<String, MessageProducer>();
    ReentrantLock reentrantLock = new ReentrantLock();

    private ApolloLoggerFactory() {
        this.ipAddress = SystemUtil.getIP("eth1");
    }

    public static ApolloLoggerFactory getFactory() {
        if (null == factory) {
            synchronized (ApolloLoggerFactory.class) {
                if (null == factory) {
                    // The pool is configured from InnerMQConfig before the instance exists:
                    // connection URL, max pool size (default 100) and connection timeout (default
                    // 3000).
                    pooledConnectionFactory = new PooledConnectionFactory();
                    try {
                        pooledConnectionFactory.setConnectionURLString(
                                InnerMQConfig.getConfig().getProperty("connectionfactory.qpidLoggerConnectionfactory"));
                        pooledConnectionFactory
                                .setMaxPoolSize(InnerMQConfig.getConfig().getIntProperty("connection.maxpoolsize", 100));
                        pooledConnectionFactory.setConnectionTimeout(
                                InnerMQConfig.getConfig().getIntProperty("connection.timeout", 3000));
                    } catch (URLSyntaxException e) {
                        EmailConfig.getConfig().setProperties("isLoggerEnable", "false");
                        ApolloEmailFactory.getFactory().sendEmail("日志MQ连接池初始化失败：" + ErrorUtil.getStackMsg(e));
                    }
                    dateFormatter = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
                    factory = new ApolloLoggerFactory();
                }
            }
        }
        return factory;
    }

    /**
     * Any existing shared connection is closed first, so each call replaces it with a new one from
     * the pool. A failed close disables logging and sends email but still continues to create a
     * new connection. Returns null when creation fails.
     */
    public Connection getConnection() {
        if (null != connection) {
            try {
                connection.close();
            } catch (Exception e) {
                /**
                    * 异常通知
                    */
                EmailConfig.getConfig().setProperties("isLoggerEnable", "false");
                ApolloEmailFactory.getFactory().sendEmail("日志MQ连接超时，请及时检查日志MQ服务器");
                logger.error(ErrorUtil.getStackMsg(e));
            } finally {
                connection = null;
            }
        }
        try {
            connection = pooledConnectionFactory.createConnection();
        } catch (JMSException e) {
            EmailConfig.getConfig().setProperties("isLoggerEnable", "false");
            ApolloEmailFactory.getFactory().sendEmail("获取日志MQ Connection实例：" + ErrorUtil.getStackMsg(e));
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return connection;
    }

    public Session getSession() {
        Session session = null;
        // Reuses the shared connection when one exists; only a null connection triggers
        // getConnection.
        if (connection == null) {
            connection = getConnection();
        }
        try {
            logger.debug(this.ipAddress + " session开始刷新");
            // The session is non-transacted with automatic acknowledgement, so each send stands
            // alone. A null connection throws here, is caught, and null is returned after logging
            // is disabled.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            logger.debug(this.ipAddress + " session已经成功刷新");
        } catch (Exception e) {
            EmailConfig.getConfig().setProperties("isLoggerEnable", "false");
            ApolloEmailFactory.getFactory()
                    .sendEmail("日志MQ连接超时，请及时检查日志MQ服务器" + ErrorUtil.getStackMsg(e));
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return session;
    }

    public PooledConnectionFactory getPool() {
        return pooledConnectionFactory;
    }

    @Deprecated
    public boolean logger(String msg, String queueName) {
        // The text is a node label, the address, a time label, the formatted current time, a space
        // and then msg.
        StringBuilder sb = new StringBuilder();
        sb.append("节点:");
        sb.append(this.ipAddress);
        sb.append("时间:");
        sb.append(dateFormatter.format(new Date()));
        sb.append(" ");
        sb.append(msg);
        return pushLog(queueName, sb);
    }

    protected boolean pushLog(String queueName, StringBuilder sb) {
        boolean isSuccess = false;
        /**
         * 判断日志开关
         */
        if (EmailConfig.getConfig().getBooleanProperty("isLoggerEnable", false)) {
            // The lock serializes use of the one shared JMS session and the producer cache; JMS
            // sessions are meant for use by one thread at a time.
            reentrantLock.lock();
            try {
            if (null == session) {
                // If getSession returns null, createTextMessage below throws, and the catch
                // handles it as a failed send.
                session = getSession();
            }
            TextMessage textMessage = null;
            MessageProducer messageProducer = null;

            try {
                textMessage = session.createTextMessage(sb.toString());

                messageProducer = cache.get(queueName);
                if (null == messageProducer) {
                    // Each queue name gets one producer on first use, and that producer is reused
                    // until the cache is cleared.
                    messageProducer = SessionFactory.getFactory().getProducer(session, queueName);
                    cache.put(queueName, messageProducer);
                }
                messageProducer.send(textMessage);
                isSuccess = true;
                logger.info(this.ipAddress + "日志发送成功");
            } catch (Exception e) {
                /**
                 * 异常通知
                 */
                EmailConfig.getConfig().setProperties("isLoggerEnable", "false");
                // 发送钉钉
                ApolloDdingFactory.getFactory().sendDdingNotice("日志MQ连接超时，请及时检查日志MQ服务器" + ErrorUtil.getStackMsg(e));
                // 发送邮件
                ApolloEmailFactory.getFactory()
                        .sendEmail("日志MQ连接超时，请及时检查日志MQ服务器" + ErrorUtil.getStackMsg(e));
                logger.error("路由失败" + ErrorUtil.getStackMsg(e));
                // Clearing the session and cache makes the next enabled call build a fresh session
                // and fresh producers.
                session = null;
                cache.clear();
            }
            } finally {
                reentrantLock.unlock();
            }
        } else {
            // When logging is disabled the text still reaches the local log, but the method
            // returns false.
            logger.info(sb.toString());
        }
        return isSuccess;
    }

    public boolean saveMsg(SealedMessage msg, String env) {
        String requestName = msg.getHeader().getRequestName();
        StringBuilder sb = new StringBuilder("[");
        sb.append(requestName).append("]").append(JacksonUtil.getInstance().toJson(msg));
        // For request name "order" and env "prod", the queue is "order.prod" and the text is
        // "[order]" followed by the whole message as JSON.
        return pushLog(requestName + '.' + env, sb);
    }

    class MyExceptionListener implements ExceptionListener {
        /**
         * Replaces the shared connection with a new one from the pool, registers a new listener on
         * it and starts it. If that fails, logging is disabled and an email is sent.
         */
        public void onException(JMSException exception) {
            logger.warn("Connection ExceptionListener fired" + ErrorUtil.getStackMsg(exception));
            try {
                logger.warn("正在重启connect");
                connection.close();
                connection = pooledConnectionFactory.createConnection();
                connection.setExceptionListener(new MyExceptionListener());
                connection.start();
                logger.warn("connect重启完毕");
            } catch (JMSException e) {
                EmailConfig.getConfig().setProperties("isLoggerEnable", "false");
                ApolloEmailFactory.getFactory().sendEmail("获取日志MQ Connection实例：" + ErrorUtil.getStackMsg(e));
                logger.error(ErrorUtil.getStackMsg(e));
            }
        }
    }
}
