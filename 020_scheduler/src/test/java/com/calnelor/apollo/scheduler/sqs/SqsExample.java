package com.calnelor.apollo.scheduler.sqs;

import com.calnelor.apollo.scheduler.InputItem;
import com.calnelor.xplat.aws.sqs.SqsService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;

/**
 * 示例：CommonSQSService 从 ElasticMQ（在本进程内启动于 xplat-aws 替身的默认地址 localhost:9324）拉取消息，
 * 按 eventType 交给注册的 IHandler；队列剩余量减 sqs.triggerfactors 后超过 sqs.remain.max（client.properties）时预警
 */
public class SqsExample {

    public static void main(String[] args) throws Exception {
        SQSRestServer server = SQSRestServerBuilder.withInterface("localhost").withPort(9324).start();
        server.waitUntilStarted();
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:9324/?Action=CreateQueue&QueueName=invoice-events")).build(), HttpResponse.BodyHandlers.ofString());
        for (int i = 1; i <= 20; i++) {
            Map<String, String> attrs = new HashMap<>();
            // 未注册的 eventType 交给 DefaultHandler（只记日志）
            attrs.put("eventType", i % 4 == 0 ? "invoice.red" : "invoice.created");
            attrs.put("biz.no", "B-" + i);
            SqsService.getInstThread().sendStrMsg("invoice-events", "{\"invoiceNo\":\"6265454" + i + "\"}", attrs);
        }

        CommonSQSService service = new CommonSQSService();
        service.registerHandler("invoice.created", (others, txt) -> System.out.println("invoice.created handler: " + txt + " " + others));
        InputItem item = new InputItem();
        item.setCode("invoice-events");
        // 调整后的权重为0：首次读取队列长度（5秒后）之前不拉取
        item.setWeight(100);
        service.init(Collections.singletonList(item));
        service.registerRemainWarning((queue, remain) -> System.out.println("remain warning: " + queue + " " + remain));

        Thread.sleep(12000);
        service.destroy();
        System.exit(0);
    }
}
