package com.calnelor.apollo.pubsub;

import com.aliyun.mq.http.MQClient;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pubsub.intf.IConsumer;
import com.calnelor.apollo.pubsub.intf.IProducer;
import com.calnelor.apollo.pubsub.rocketmq.RocketMQPubSubClient;
import com.calnelor.stub.mq.AliyunMqStub;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 阿里云 MQ(HTTP)：按 tag 订阅，收到的消息带回执句柄，回执后不再投递，各订阅组各收一份
 */
class RocketMQPubSubTest {

    private static HttpServer mq;
    private static RocketMQPubSubClient client;

    @BeforeAll
    static void start() throws Exception {
        mq = AliyunMqStub.start(18103);
        client = new RocketMQPubSubClient(new MQClient("http://localhost:18103", "local-ak", "local-sk"));
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        mq.stop(0);
    }

    private static List<SealedMessage> drain(IConsumer consumer) {
        List<SealedMessage> all = new ArrayList<>();
        List<SealedMessage> got;
        while (null != (got = consumer.receive(10, 1))) {
            all.addAll(got);
        }
        return all;
    }

    @Test
    void tagSubscriptionAcknowledgeAndGroups() throws Exception {
        IProducer producer = client.getProducer("t_invoice", null);
        for (String tag : new String[]{"a", "b", "a"}) {
            producer.send(new SealedMessage(new SealedMessage.Header("u1", "invoice", new HashMap<>()), new SealedMessage.Payload(tag)), tag);
        }

        IConsumer consumer = client.getConsumer("GID_A", "t_invoice", "a");
        List<SealedMessage> received = drain(consumer);
        assertEquals(2, received.size());
        for (SealedMessage message : received) {
            assertEquals("a", message.getPayload().getObj());
            assertNotNull(message.getHeader().getOthers().get("receiptHandler"));
        }
        consumer.acknowledge(received.get(0));
        consumer.acknowledge(Collections.singletonList(received.get(1).getHeader().getOthers().get("receiptHandler")));
        // 已回执的句柄再回执：服务端报错，只记日志
        consumer.acknowledge(received.get(0));
        assertNull(consumer.receive(10, 1));

        assertEquals(3, drain(client.getConsumer("GID_ALL", "t_invoice")).size());
    }

    @Test
    void singleReceiveCarriesTheReceiptHandle() throws Exception {
        client.getProducer("t_single", null).send(
                new SealedMessage(new SealedMessage.Header("u1", "invoice", new HashMap<>()), new SealedMessage.Payload("x")), "a");
        IConsumer consumer = client.getConsumer("GID_SINGLE", "t_single", "a");
        SealedMessage got = null;
        for (int i = 0; i < 10 && null == got; i++) {
            got = consumer.receive(1, TimeUnit.SECONDS);
        }
        assertNotNull(got);
        assertNotNull(got.getHeader().getOthers().get("receiptHandler"));
        consumer.acknowledge(got);
    }
}
