package com.calnelor.apollo.logger;

import com.calnelor.apollo.config.InnerMQConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.qpid.server.SystemLauncher;

/**
 * SessionFactory(连同 QpidQueueUtil 查队列)建生产者往 Qpid 队列发一条日志再收回：
 * Qpid Broker-J(AMQP 0-10)在进程内起在 innermq.properties 的 brokerlist 端口上
 */
public class QpidExample {

    public static void main(String[] args) throws Exception {
        String url = InnerMQConfig.getConfig().getProperty("connectionfactory.qpidLoggerConnectionfactory");
        System.setProperty("qpid.amqp_port", url.replaceAll(".*tcp://[^:]+:(\\d+).*", "$1"));
        Map<String, Object> broker = new HashMap<>();
        broker.put("type", "Memory");
        broker.put("initialConfigurationLocation", QpidExample.class.getResource("/qpid-broker.json").toExternalForm());
        broker.put("initialSystemPropertiesLocation", QpidExample.class.getResource("/qpid-system.properties").toExternalForm());
        SystemLauncher launcher = new SystemLauncher();
        launcher.startup(broker);

        Properties props = new Properties();
        props.setProperty("java.naming.factory.initial", InnerMQConfig.getConfig().getProperty("java.naming.factory.initial"));
        props.setProperty("connectionfactory.logger", url);
        Connection connection = ((ConnectionFactory) new InitialContext(props).lookup("logger")).createConnection();
        connection.start();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

        MessageProducer producer = SessionFactory.getFactory().getProducer(session, "apollo.logger");
        producer.send(session.createTextMessage("2026-12-10 10:00:00.000 [INFO] [main] 发票推送 B100"));
        TextMessage back = (TextMessage) session.createConsumer(session.createQueue("apollo.logger")).receive(5000);
        System.out.println("received from apollo.logger: " + back.getText());
        System.out.println("queues known to SessionFactory: " + SessionFactory.queueNames.contains("apollo.logger"));
        connection.close();
        launcher.shutdown();
        System.exit(0);
    }
}
