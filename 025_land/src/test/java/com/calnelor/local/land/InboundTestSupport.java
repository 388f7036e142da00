package com.calnelor.local.land;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.stub.ssdp.SsdpBusinessStub;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * CRLandApplication (with the stand-ins of {@link CRLandTestSupport}) under its own customer number, so its feedback
 * and async queues are not shared with the endpoint tests.
 */
@SpringBootTest(classes = CRLandApplication.class, properties = "local.global.customerNo=" + InboundTestSupport.CUSTOMER_NO)
abstract class InboundTestSupport extends CRLandTestSupport {

    static final String CUSTOMER_NO = "crland13";

    @Autowired
    protected RabbitTemplate rabbitTemplate;

    static String no() {
        return "T" + System.nanoTime();
    }

    /** a bill uploaded from the JC system (its upload record) and its order in the given compare status */
    String jcBill(String invoiceType, String compareStatus) {
        String bill = no();
        jdbc.update("INSERT INTO t_stat_bill_upload_request (salesbill_no, origin_code, invoice_type) VALUES (?, 'JC', ?)", bill, invoiceType);
        jdbc.update("INSERT INTO oqs_jcCrland_bizOrder (id, salesbillNo, originCode, compareStatus) VALUES (?, ?, 'JC', ?)",
                System.nanoTime(), bill, compareStatus);
        return bill;
    }

    String compareStatus(String bill) {
        return jdbc.queryForObject("SELECT compareStatus FROM oqs_jcCrland_bizOrder WHERE salesbillNo = ?", String.class, bill);
    }

    /** a platform message on the feedback queue; headers as name, value pairs */
    void publish(String body, String... headers) {
        MessageBuilder message = MessageBuilder.withBody(body.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < headers.length; i += 2) {
            message.setHeader(headers[i], headers[i + 1]);
        }
        rabbitTemplate.send(CUSTOMER_NO, message.build());
    }

    /** the BUS_DATA (object or list) of each push the business systems got under this name */
    static List<Object> pushes(String name) {
        return SsdpBusinessStub.RECEIVED.stream().filter(p -> p.name.equals(name))
                .map(p -> p.body.get("BUS_DATA")).collect(Collectors.toList());
    }

    static JSONObject awaitPush(String name, Predicate<JSONObject> which) {
        return await(() -> pushes(name).stream().filter(p -> p instanceof JSONObject).map(JSONObject.class::cast)
                .filter(which).findFirst().orElse(null));
    }

    static JSONObject awaitPush(String name, String field, String value) {
        return awaitPush(name, p -> value.equals(p.getString(field)));
    }

    /** the first non-null (and non-false) answer within 20 s */
    static <T> T await(Supplier<T> answer) {
        for (int i = 0; i < 200; i++) {
            T value = answer.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return fail("not seen within 20 s");
    }
}
