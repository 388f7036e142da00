/*
 * Lazily opens one RabbitMQ connection from a configured URI, shares it between callers, and
 * provides a method to close it.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RabbitMqConnectionUtil {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqConnectionUtil.class);

    @Value("${rabbitmq.uri}")
    private String rabbitmqUri;

    private volatile Connection connection = null;

    /**
     * Uses double-checked locking. The volatile field lets callers skip the lock once the
     * connection exists, and the lock on the class object lets only one thread build it. If
     * opening fails, the error is logged and null is returned. The field stays null, so the next
     * call tries again.
     */
    public Connection getConnection() {
        if (connection == null) {
            synchronized (RabbitMqConnectionUtil.class) {
                if (connection == null) {
                    try {
                        ConnectionFactory factory = new ConnectionFactory();
                        factory.setUri(rabbitmqUri);
                        connection = factory.newConnection();
                    } catch (Exception e) {
                        log.error(ErrorUtils.getStackMsg(e));
                    }
                }
            }
        }
        return connection;
    }

    public void colseConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
