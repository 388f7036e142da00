/*
 * Hands out one shared factory that builds Qpid message producers for address strings. The first
 * getFactory call fills the shared name set from QpidQueueUtil, and getProducer adds each name
 * once its producer exists.
 */
package com.calnelor.apollo.logger;

import com.calnelor.apollo.utils.ConcurrentSet;
import com.calnelor.apollo.utils.ErrorUtil;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.qpid.client.AMQAnyDestination;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFactory {
    private static Logger logger = LoggerFactory.getLogger(SessionFactory.class);
    // 常量，缓存qpid队列名称。
    final static ConcurrentSet<String> queueNames;
    private static SessionFactory factory;

    public static SessionFactory getFactory() {
        if (null == factory) {
            synchronized (SessionFactory.class) {
                // Checking again under the class lock means the name set is filled once, not once
                // per racing thread.
                if (null == factory) {
                    final QpidQueueUtil qpidQueueUtil = new QpidQueueUtil();
                    queueNames.addAll(qpidQueueUtil.getQpidQueueNames());
                    factory = new SessionFactory();
                }
            }
        }
        return factory;
    }

    static {
        // 排重list。
        queueNames = new ConcurrentSet<>();
    }

    private SessionFactory() {
    }

    public MessageProducer getProducer(Session session, String destination) {
        MessageProducer producer = null;
        Destination queue = null;
        try {
            // Known names get a plain address; any other name adds the create-always option.
            if (queueNames.contains(destination)) {
                queue = new AMQAnyDestination("ADDR:" + destination);
            } else {
                queue = new AMQAnyDestination("ADDR:" + destination + "; {create: always}");
            }
            producer = session.createProducer(queue);
            // Added only after createProducer succeeds, so a failed name keeps the create option
            // on the next call.
            queueNames.add(destination);
        } catch (Exception e) {
            // On failure this waits one second and closes the caller's session, and the method
            // returns null.
            try {
                Thread.sleep(1000);
                session.close();
            } catch (JMSException ee) {
                logger.error(ErrorUtil.getStackMsg(ee));
            } catch (InterruptedException ee) {
                logger.error(ErrorUtil.getStackMsg(ee));
            }
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return producer;
    }
}
