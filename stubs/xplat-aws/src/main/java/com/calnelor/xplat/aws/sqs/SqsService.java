package com.calnelor.xplat.aws.sqs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.xplat.aws.SqsData;
import com.calnelor.xplat.aws.sqs.bean.MessageXplat;
import com.calnelor.xplat.aws.sqs.bean.QueueAttributes;
import com.calnelor.xplat.aws.sqs.threadlocal.SqsClientThreadlocal;
import com.calnelor.xplat.aws.sqs.threadlocal.SqsContext;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.wicp.tams.common.Conf;
import net.wicp.tams.common.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.model.Message;
import software.amazon.awssdk.services.sqs.model.MessageAttributeValue;
import software.amazon.awssdk.services.sqs.model.MessageSystemAttributeName;
import software.amazon.awssdk.services.sqs.model.QueueAttributeName;

/**
 * Stand-in for the maker's non-public xplat library (xplat-common-aws): sends, receives and deletes SQS messages
 * over the AWS SDK. Endpoint, region and keys come from net.wicp.tams.common.Conf, else from the
 * common-aws.properties on the classpath.
 * The sender's attributes travel as one JSON message attribute "xplat-header" (SQS allows 10 attributes),
 * the sender thread's SqsContext as "xplat-context".
 */
public class SqsService {

    private static final Logger log = LoggerFactory.getLogger(SqsService.class);

    private static final String HEADER = "xplat-header";

    private static final String CONTEXT = "xplat-context";

    /** 正在处理的消息 id 与开始处理时间 */
    public static final Map<String, Long> doWithTime = new ConcurrentHashMap<>();

    private static final Map<String, String> QUEUE_URLS = new ConcurrentHashMap<>();

    private static final Map<String, Integer> VISIBILITY_TIMEOUTS = new ConcurrentHashMap<>();

    private static final Properties DEFAULTS = new Properties();

    static {
        try (InputStream in = SqsService.class.getResourceAsStream("/common-aws.properties")) {
            DEFAULTS.load(in);
        } catch (Exception e) {
            log.error("read common-aws.properties failed", e);
        }
    }

    private final SqsClient sqs;

    public SqsService() {
        sqs = SqsClient.builder()
                .httpClientBuilder(UrlConnectionHttpClient.builder())
                .endpointOverride(URI.create(conf("xplat.aws.sqs.endpoint")))
                .region(Region.of(conf("xplat.aws.region")))
                .credentialsProvider(StaticCredentialsProvider.create(
                        AwsBasicCredentials.create(conf("xplat.aws.accessKey"), conf("xplat.aws.secretKey"))))
                .build();
    }

    /**
     * 当前线程的 SqsService
     */
    public static SqsService getInstThread() {
        return SqsClientThreadlocal.createPerThreadSqsClient();
    }

    public Result sendStrMsg(String queueName, String msg, Map<String, String> attrs) {
        try {
            Map<String, MessageAttributeValue> attributes = new HashMap<>();
            if (null != attrs && !attrs.isEmpty()) {
                attributes.put(HEADER, text(JSON.toJSONString(attrs)));
            }
            JSONObject context = SqsContext.createPerThreadSqsContext();
            if (!context.isEmpty()) {
                attributes.put(CONTEXT, text(context.toJSONString()));
            }
            String messageId = sqs.sendMessage(b -> b.queueUrl(queueUrl(queueName)).messageBody(msg).messageAttributes(attributes)).messageId();
            return Result.getSuc(messageId);
        } catch (Exception e) {
            log.error("send to queue {} failed", queueName, e);
            return Result.getError(e.getMessage());
        }
    }

    /**
     * 拉取消息
     *
     * @param queueName      队列名
     * @param maxNum         最多条数（1-10）
     * @param waitSeconds    长轮询等待秒数
     * @param attributeNames 要取回的消息属性名（".*" 为全部）
     */
    public List<MessageXplat> queueReceiver(String queueName, int maxNum, int waitSeconds, String[] attributeNames) {
        List<Message> messages = sqs.receiveMessage(b -> b.queueUrl(queueUrl(queueName)).maxNumberOfMessages(maxNum)
                .waitTimeSeconds(waitSeconds).messageAttributeNames(attributeNames)
                .messageSystemAttributeNames(MessageSystemAttributeName.ALL)).messages();
        long receiveTime = System.currentTimeMillis();
        int visibilityTimeout = VISIBILITY_TIMEOUTS.computeIfAbsent(queueName, q -> Integer.valueOf(
                attribute(q, QueueAttributeName.VISIBILITY_TIMEOUT)));
        List<MessageXplat> result = new ArrayList<>(messages.size());
        for (Message message : messages) {
            Map<String, String> properties = new HashMap<>();
            message.messageAttributes().forEach((k, v) -> properties.put(k, v.stringValue()));
            String context = properties.remove(CONTEXT);
            String header = properties.remove(HEADER);
            if (null != header) {
                properties.putAll(JSON.parseObject(header, Map.class));
            }
            SqsData sqsData = new SqsData(queueName, message.messageId(), message.receiptHandle(), message.body(),
                    JSON.toJSONString(properties), JSON.toJSONString(message.attributesAsStrings()), context);
            result.add(new MessageXplat(sqsData, receiveTime, visibilityTimeout));
        }
        return result;
    }

    public void deleteMessage(SqsData sqsData) {
        sqs.deleteMessage(b -> b.queueUrl(queueUrl(sqsData.getQueueName())).receiptHandle(sqsData.getReceiptHandle()));
    }

    public QueueAttributes getQueueAttributes(String queueName) {
        return new QueueAttributes(Long.parseLong(attribute(queueName, QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES)));
    }

    private String attribute(String queueName, QueueAttributeName name) {
        return sqs.getQueueAttributes(b -> b.queueUrl(queueUrl(queueName)).attributeNames(name)).attributes().get(name);
    }

    private String queueUrl(String queueName) {
        return QUEUE_URLS.computeIfAbsent(queueName, q -> sqs.getQueueUrl(b -> b.queueName(q)).queueUrl());
    }

    private static String conf(String key) {
        String value = Conf.get(key);
        return null == value ? DEFAULTS.getProperty(key) : value;
    }

    private static MessageAttributeValue text(String value) {
        return MessageAttributeValue.builder().dataType("String").stringValue(value).build();
    }
}
