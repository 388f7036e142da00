package com.calnelor.apollo.pubsub;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.intf.IConsumerFactory;
import com.calnelor.apollo.pubsub.intf.IProducer;
import com.calnelor.apollo.pubsub.intf.IProducerFactory;

import java.util.HashMap;
import java.util.List;

/**
 * pubsub.type=rocketmq：发 3 条(2 条 tag test1，1 条 tag other)，订阅 test1||test2 收到并回执，再收为空
 * (工作目录 src/test/mq：其 pubsub.properties 指向本机替身 stubs/aliyun-mq，见 README)
 */
public class RocketMQExample {

    public static void main(String[] args) throws Exception {
        IProducerFactory producers = ProducerFactory.getFactory();
        producers.init();
        IProducer producer = producers.getProducer("janus_test", null);
        for (int i = 1; i <= 3; i++) {
            SealedMessage message = new SealedMessage(new SealedMessage.Header("u1", "settlementUpload", new HashMap<>()),
                    new SealedMessage.Payload("settlement-" + i));
            producer.send(message, i < 3 ? "test1" : "other");
        }

        IConsumerFactory consumers = ConsumerFactory.getFactory();
        consumers.init();
        IConsumer consumer = consumers.getConsumer("GID_SJ_INTE", "janus_test", "test1||test2");
        // 发送是异步的：收到没有新消息(等 2 秒)为止
        List<SealedMessage> received;
        while (null != (received = consumer.receive(10, 2))) {
            for (SealedMessage message : received) {
                System.out.println("received " + message.getPayload().getObj() + " handle " + message.getHeader().getOthers().get("receiptHandler"));
                consumer.acknowledge(message);
            }
        }
        System.out.println("nothing more for GID_SJ_INTE");
        System.exit(0);
    }
}
