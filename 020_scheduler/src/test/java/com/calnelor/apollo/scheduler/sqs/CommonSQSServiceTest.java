package com.calnelor.apollo.scheduler.sqs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.scheduler.InputItem;
import com.calnelor.apollo.scheduler.sqs.listener.DefaultSQStListener;
import com.calnelor.xplat.aws.SqsData;
import com.calnelor.xplat.aws.sqs.SqsService;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.wicp.tams.common.Conf;

import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.junit.jupiter.api.Test;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.model.QueueAttributeName;

class CommonSQSServiceTest {

    @Test
    void pulledMessageGoesToTheHandlerOfItsEventTypeAndIsDeleted() throws Exception {
        SQSRestServer server = SQSRestServerBuilder.withInterface("localhost").withDynamicPort().start();
        CommonSQSService service = new CommonSQSService();
        try {
            String endpoint = "http://localhost:" + server.waitUntilStarted().localAddress().getPort();
            Properties props = new Properties();
            props.setProperty("xplat.aws.sqs.endpoint", endpoint);
            Conf.overProp(props);
            SqsClient sqs = SqsClient.builder().httpClientBuilder(UrlConnectionHttpClient.builder())
                    .endpointOverride(URI.create(endpoint)).region(Region.US_EAST_1)
                    .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("x", "x"))).build();
            String queueUrl = sqs.createQueue(b -> b.queueName("invoice-events")).queueUrl();
            sqs.createQueue(b -> b.queueName("backlog"));
            for (int i = 0; i < 20; i++) {
                SqsService.getInstThread().sendStrMsg("backlog", "{}", Collections.singletonMap("eventType", "none"));
            }

            Map<String, String> attrs = new HashMap<>();
            attrs.put("eventType", "invoice.created");
            attrs.put("biz.no", "B-1");
            SqsService.getInstThread().sendStrMsg("invoice-events", "{\"invoiceNo\":\"62654544\"}", attrs);

            BlockingQueue<Map<String, String>> received = new ArrayBlockingQueue<>(1);
            service.registerHandler("invoice.created", (others, txt) -> {
                others.put("txt", txt);
                received.add(others);
            });
            InputItem item = new InputItem();
            item.setCode("invoice-events");
            item.setWeight(50);
            item.setAdjustWeight(1);
            // 调整后的权重为0：首次读取队列长度前不拉取
            InputItem backlog = new InputItem();
            backlog.setCode("backlog");
            backlog.setWeight(50);
            service.init(Arrays.asList(item, backlog));
            BlockingQueue<String> warnings = new LinkedBlockingQueue<>();
            service.registerRemainWarning((queue, remain) -> warnings.add(queue + ":" + remain));

            Map<String, String> others = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(others);
            assertEquals("{\"invoiceNo\":\"62654544\"}", others.get("txt"));
            assertEquals("invoice-events", others.get("sqsQueue"));
            // 属性名中的 . 换成 _
            assertEquals("B-1", others.get("biz_no"));

            String inFlight = "";
            for (int i = 0; i < 50 && !"0".equals(inFlight); i++) {
                Thread.sleep(100);
                inFlight = sqs.getQueueAttributes(b -> b.queueUrl(queueUrl).attributeNames(QueueAttributeName.ALL)).attributes()
                        .get(QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES_NOT_VISIBLE);
            }
            assertEquals("0", inFlight);

            // 剩余量先减去 sqs.triggerfactors(5)，超过 sqs.remain.max(10) 才预警
            assertEquals("backlog:15", warnings.poll(10, TimeUnit.SECONDS));
        } finally {
            service.destroy();
            server.stopAndWait();
        }
    }

    @Test
    void messageWithoutEventTypeGoesToTheDefaultHandler() {
        SqsData data = new SqsData("invoice-events", "m-1", "r-1", "{\"invoiceNo\":\"1\"}", "{\"biz.no\":\"B-1\"}", null, null);
        assertTrue(new DefaultSQStListener().defaultCusListener(data));
    }
}
