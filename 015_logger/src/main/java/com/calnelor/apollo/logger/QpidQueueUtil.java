/*
 * Asks the Qpid broker for its queue list with a QMF2 object query sent over JMS, and returns the
 * queue names from the reply. A JNDI context built from InnerMQConfig binds the name "host" to a
 * connection factory and "broker" to the broker's management address. The request goes to "broker"
 * with a reply-to address on a freshly named topic node, and the single reply is unpacked into
 * names. Any failure is logged and the method returns whatever names it had collected by then.
 */
package com.calnelor.apollo.logger;

import com.calnelor.apollo.config.InnerMQConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.qpid.client.message.AMQPEncodedListMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QpidQueueUtil {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Never returns null. The list is empty when the broker does not answer within 10 seconds,
     * answers in another format, or any step throws.
     */
    public List<String> getQpidQueueNames() {
        List<String> queueList = new ArrayList<>();
        try {
            Properties props = new Properties();

            // The "connectionfactory." and "destination." key prefixes make "host" and "broker"
            // the JNDI names looked up just below, so keys and lookups must change together.
            props.setProperty("java.naming.factory.initial", InnerMQConfig.getConfig().getProperty("java.naming.factory.initial"));
            props.setProperty("connectionfactory.host", InnerMQConfig.getConfig().getProperty("connectionfactory.qpidLoggerConnectionfactory"));
            props.setProperty("destination.broker", "qmf.default.direct/broker");
            Context ctx = new InitialContext(props);
            ConnectionFactory factory = (ConnectionFactory) ctx.lookup("host");
            Destination target = (Destination) ctx.lookup("broker");

            Connection connection = factory.createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            MessageProducer sender = session.createProducer(target);
            // A random UUID gives each call its own reply node, so two calls running at once do
            // not read each other's replies.
            Destination responses = session.createQueue("qmf.default.direct/" + UUID.randomUUID() + "; {node: {type: topic}}");
            MessageConsumer receiver = session.createConsumer(responses);

            // In JMS, messages reach consumers only after the connection is started, so start must
            // come before receive.
            connection.start();

            MapMessage request = session.createMapMessage();
            request.setJMSReplyTo(responses);
            // The app-id and opcode headers make the broker treat this as a QMF2 query. "_what"
            // OBJECT with a schema class name of "queue" limits the result to queue objects.
            request.setStringProperty("x-amqp-0-10.app-id", "qmf2");
            request.setStringProperty("qmf.opcode", "_query_request");
            request.setString("_what", "OBJECT");

            Map<String, Object> schemaId = new HashMap<String, Object>();
            schemaId.put("_class_name", "queue");
            request.setObject("_schema_id", schemaId);
            sender.send(request);

            // Waits at most 10 000 ms and reads only one reply message.
            Message response = receiver.receive(10 * 1000);
            if (response != null) {
                if (response instanceof AMQPEncodedListMessage) {
                    AMQPEncodedListMessage msg = (AMQPEncodedListMessage) response;
                    for (Object i : msg.asList()) {
                        // Each list entry is a map whose "_values" map holds that queue's
                        // properties. The name arrives as raw bytes and is decoded as UTF-8.
                        Map properties = (Map) ((Map) i).get("_values");
                        String queueName = new String((byte[]) properties.get("name"), "UTF8");
                        // Names containing "TempQueue", such as "TempQueue1234", are dropped and
                        // never reach callers.
                        if (queueName.contains("TempQueue")) {
                            continue;
                        }
                        queueList.add(queueName);
                    }
                } else {
                    logger.error("Received response in incorrect format: " + response);
                }
            } else {
                logger.error("No response received");
            }
            // In JMS, closing the connection also closes the session, producer and consumer made
            // from it.
            connection.close();
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return queueList;
    }
}
