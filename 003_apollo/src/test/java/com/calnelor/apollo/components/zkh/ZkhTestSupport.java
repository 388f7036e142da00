package com.calnelor.apollo.components.zkh;

import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.stub.message.MessageServer;
import com.calnelor.stub.platform.PlatformApiStub;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * One ZKH client for all tests (MariaDB zkh/zkh@localhost, RabbitMQ guest@localhost), with the platform and
 * message-server stand-ins on the ports client.properties names.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ZkhTestSupport {

    static final String USER_ID = ClientConfig.getConfig().getProperty("client.userId");
    static final MessageServer MESSAGE_SERVER;

    static {
        try {
            PlatformApiStub.start(URI.create(ZKH.applyBillURL).getPort());
            Properties settings = MessageServer.settings();
            settings.setProperty("message.server.port", ClientConfig.getConfig().getProperty("netty.server.port"));
            MESSAGE_SERVER = new MessageServer(settings).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    AmqpAdmin amqpAdmin;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    TestRestTemplate rest;

    /** the pyt.* exchanges the client publishes to, as SAP/VC declare them */
    @BeforeEach
    void declarePytExchanges() {
        for (String exchange : new String[]{ZKH.EXCHANGE, ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SELLER_EXCHANGE,
                ZKH.INVOICE_PURCHASER_PUSH_EXCHANGE, ZKH.BUSINESS_PROCESS_EXCHANGE}) {
            amqpAdmin.declareExchange(new TopicExchange(exchange, true, false));
        }
    }

    static String uid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** SAP settlement: two lines of the same goods, request number R-{settlementNo} */
    static JSONObject bill(String settlementNo) {
        JSONObject bill = JSON.parseObject("{HEAD:{UUID:'R-" + settlementNo + "',VBELN:'" + settlementNo + "',ZCKKHTS:'',ZPZFFP:'01',"
                + "FKART:'F2',ZHBKP:'X',FKDAT:'2024-05-01',BUKRS:'1000',KUNRG:'C1',NAME1:'买方公司',TAXNUMXL:'91310000MA1XXXX',"
                + "PRICEMETHOD:'0',STAUTS:'1',TOTAL:'169.5'},ITEM:[]}");
        String[][] lines = {{"10", "100", "13", "113", "10"}, {"20", "50", "6.5", "56.5", "5"}};
        for (String[] l : lines) {
            bill.getJSONArray("ITEM").add(JSON.parseObject(String.format("{POSNR:'%s',ARKTX:'螺丝',ZGGXH:'M6',ZKWMENG:'0',NETWR:'%s',"
                    + "NETWR1:'0',NETWR1_NET:'0',NETWR1_TAX:'0',MWSBP:'%s',TOTAL:'%s',FKIMG:'%s',UNITPRICE:'10',KPEIN:'1',ZNETPR:'10',"
                    + "ZRATE:'13',EXTEND6:'个',MATNR:'SKU1'}", (Object[]) l)));
        }
        return bill;
    }

    String post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForObject(path, new HttpEntity<>(JSON.toJSONString(body), headers), String.class);
    }

    /** a fresh queue (gone a minute after its last use) on an exchange the client publishes to (SAP's or VC's side) */
    String listen(String exchange, String key) {
        TopicExchange topic = new TopicExchange(exchange, true, false);
        amqpAdmin.declareExchange(topic);
        Queue queue = QueueBuilder.nonDurable("zkh-test-" + uid()).expires(60000).build();
        amqpAdmin.declareQueue(queue);
        amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(topic).with(key));
        return queue.getName();
    }

    /** the first message on the queue that contains marker */
    JSONObject receive(String queue, String marker) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Message m = rabbitTemplate.receive(queue, 500);
            String body = m == null ? "" : new String(m.getBody(), StandardCharsets.UTF_8);
            if (body.contains(marker)) {
                return JSON.parseObject(body);
            }
        }
        return fail("no message with " + marker + " on " + queue);
    }

    /** requestData of the platform call on path whose body contains marker */
    static JSONObject platformGot(String path, String marker) {
        await(() -> received(path, marker) != null, "platform call " + path + " with " + marker);
        return received(path, marker).requestData();
    }

    static PlatformApiStub.Req received(String path, String marker) {
        return PlatformApiStub.RECEIVED.stream().filter(r -> path.equals(r.path) && r.body.contains(marker)).findFirst().orElse(null);
    }

    /** waits until the first value of sql is expected */
    void awaitValue(String expected, String sql, Object... args) {
        await(() -> {
            List<String> values = jdbc.queryForList(sql, String.class, args);
            return !values.isEmpty() && expected.equals(values.get(0));
        }, sql + " = " + expected);
    }

    static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
