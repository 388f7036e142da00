/*
 * Runs a standalone RabbitMQ publishing loop. It reads the host, credentials and port from
 * PubsubConfig. It then declares a direct exchange and twenty durable queues, each bound under its
 * own name. Next it publishes one persistent message after another to a randomly chosen queue
 * until an exception ends the loop, printing a timestamp every 10,000 messages. The finally block
 * closes the channel and the connection.
 */
package com.calnelor.apollo.pubsub.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.calnelor.apollo.config.PubsubConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMain {

    private static final Logger log = LoggerFactory.getLogger(RabbitMain.class);

    public static void main(String[] args) {
        ConnectionFactory factory = null;
        Connection connection = null;
        Channel channel = null;

        String host = PubsubConfig.getConfig().getProperty("pubsub.rabbitmq.host");
        String username = PubsubConfig.getConfig().getProperty("pubsub.rabbitmq.username");
        String password = PubsubConfig.getConfig().getProperty("pubsub.rabbitmq.password");
        // If getIntProperty returns null, unboxing in setPort throws NullPointerException, which
        // neither catch below handles.
        Integer port = PubsubConfig.getConfig().getIntProperty("pubsub.rabbitmq.port");

        String queueName = "MyQueue";
        String exchangeName = "my.test";

        try {
            factory = new ConnectionFactory();
            factory.setHost(host);
            factory.setUsername(username);
            factory.setPassword(password);
            factory.setPort(port);

            connection = factory.newConnection();
            channel = connection.createChannel();

            // A direct exchange routes a message only to queues whose binding key equals its
            // routing key exactly, which is why each queue is bound under its own name.
            channel.exchangeDeclare(exchangeName, BuiltinExchangeType.DIRECT);

            Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put("x-ha-policy", "all");


            for (int j = 0; j < 10; j++)
                {
                // Queues MyQueue0 to MyQueue9 are durable, non-exclusive and not auto-deleted,
                // with no extra arguments; redeclaring with identical settings leaves an existing
                // queue unchanged.
                channel.queueDeclare(queueName + j, true, false, false, null);
                channel.queueBind(queueName + j, exchangeName, queueName + j);
                }

            for (int j = 10; j < 20; j++)
                {
                // Queues MyQueue10 to MyQueue19 use the same flags plus the arguments map; if a
                // queue already exists with different arguments, the broker rejects the declare
                // and closes the channel.
                channel.queueDeclare(queueName + j, true, false, false, arguments);
                channel.queueBind(queueName + j, exchangeName, queueName + j);
                }

            Random random = new Random();
            int i = 0;
            // Delivery mode 2 marks messages persistent, so on the durable queues above they are
            // written to disk.
            AMQP.BasicProperties basicProperties =new AMQP.BasicProperties.Builder().deliveryMode(2).build();
            String message = "[INFO] --- maven-resources-plugin:2.4:resources (default-resources) @ com.calnelor.apollo.config ---\\n\" +\n                    \"[INFO] Using 'UTF-8' encoding to copy filtered resources.\\n\" +\n                    \"[INFO] skip non existing resourceDirectory /Volumes/JUSTDEVDISK/Git/apollo_base/apollo-config/src/main/resources";
                    while (true) {
                        i++;
                        // nextInt(20) yields 0 to 19, so the routing key always names one of the
                        // twenty bound queues; for example, 7 gives MyQueue7.
                        channel.basicPublish(exchangeName, queueName + random.nextInt(20)  + "", basicProperties, message.getBytes("UTF-8"));
                        // Prints wall-clock milliseconds every 10,000 publishes, so the gap
                        // between two consecutive prints is the time taken for 10,000 messages.
                        if (i % 10000 == 0) System.out.println(System.currentTimeMillis());
                        }

        } catch (IOException e) {
            log.error(ErrorUtil.getStackMsg(e));
        } catch (TimeoutException e) {
            log.error(ErrorUtil.getStackMsg(e));
        } finally {
            // Closes the channel before its connection; if channel.close throws, connection.close
            // is skipped and the exception is only logged.
            try {
                if (channel != null) channel.close();
                if (connection != null) connection.close();
            } catch (IOException e) {
                log.error(ErrorUtil.getStackMsg(e));
            } catch (TimeoutException e) {
                log.error(ErrorUtil.getStackMsg(e));
            }
        }

    }
}
