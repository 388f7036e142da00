package com.calnelor.stub.mq;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for Aliyun MQ (RocketMQ) over HTTP, which 019 {@code RocketMQPubSubClient} reaches through mq-http-sdk.
 * <ul>
 * <li>{@code POST /topics/{topic}/messages[?ns=instance]}: a {@code <Message>} with MessageBody, MessageTag and
 * Properties; answers 201 with its MessageId and body MD5;</li>
 * <li>{@code GET /topics/{topic}/messages?consumer&numOfMessages[&tag][&waitseconds][&ns]}: up to numOfMessages
 * messages for that consumer group (each group reads the whole topic; with a tag such as {@code a||b}, only messages
 * of those tags), each with a new ReceiptHandle; a message not acknowledged within {@value #INVISIBLE_SECONDS} s is
 * delivered again. Waits up to waitseconds (at most 30) for one; none: 404 {@code MessageNotExist};</li>
 * <li>{@code DELETE /topics/{topic}/messages?consumer[&ns]}: acknowledges the {@code <ReceiptHandles>}; an unknown
 * or expired handle: 404 with an {@code <Errors>} list naming it.</li>
 * </ul>
 * A request without an {@code MQ accessKeyId:signature} Authorization is refused. Messages are kept in memory.
 * Run: {@code java -jar stub-aliyun-mq-*-exec.jar [port]} (default 18103).
 */
public class AliyunMqStub {
    private static final Logger log = Logger.getLogger(AliyunMqStub.class.getName());
    static final int INVISIBLE_SECONDS = 300;

    /** "instance/topic" -> messages in publish order */
    static final Map<String, List<Map<String, String>>> TOPICS = new HashMap<>();
    /** "instance/topic/consumer" -> group */
    static final Map<String, Group> GROUPS = new HashMap<>();

    static class Group {
        int offset;
        /** receipt handle -> delivered message (its NextConsumeTime and ConsumedTimes set) */
        final Map<String, Map<String, String>> inflight = new LinkedHashMap<>();
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/topics/", AliyunMqStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log.info("Aliyun MQ (HTTP) stand-in listening on localhost:" + port);
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String[] path = ex.getRequestURI().getPath().split("/");
            Map<String, String> q = new HashMap<>();
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            if (null == auth || !auth.startsWith("MQ ") || !auth.contains(":")) {
                error(ex, 403, "AccessDenied", "no MQ signature");
            } else if (path.length != 4 || !"messages".equals(path[3])) {
                error(ex, 404, "InvalidRequest", ex.getRequestURI().getPath());
            } else {
                String topic = q.getOrDefault("ns", "") + "/" + path[2];
                Document doc = "GET".equals(ex.getRequestMethod()) ? null : DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
                switch (ex.getRequestMethod()) {
                    case "POST":
                        publish(ex, topic, doc);
                        break;
                    case "GET":
                        consume(ex, topic, q);
                        break;
                    case "DELETE":
                        ack(ex, topic + "/" + q.get("consumer"), doc.getElementsByTagName("ReceiptHandle"));
                        break;
                    default:
                        error(ex, 405, "MethodNotAllowed", ex.getRequestMethod());
                }
            }
        } catch (Exception e) {
            error(ex, 400, "InvalidArgument", String.valueOf(e.getMessage()));
        }
    }

    static void publish(HttpExchange ex, String topic, Document doc) throws Exception {
        Map<String, String> message = new HashMap<>();
        for (String tag : new String[]{"MessageBody", "MessageTag", "Properties"}) {
            Node node = doc.getElementsByTagName(tag).item(0);
            message.put(tag, null == node ? "" : node.getTextContent());
        }
        message.put("MessageId", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        message.put("MessageBodyMD5", md5(message.get("MessageBody")));
        message.put("PublishTime", String.valueOf(System.currentTimeMillis()));
        synchronized (TOPICS) {
            TOPICS.computeIfAbsent(topic, k -> new ArrayList<>()).add(message);
            TOPICS.notifyAll();
        }
        log.info("publish " + topic + " tag '" + message.get("MessageTag") + "' id " + message.get("MessageId"));
        xml(ex, 201, "<Message><MessageId>" + message.get("MessageId") + "</MessageId><MessageBodyMD5>"
                + message.get("MessageBodyMD5") + "</MessageBodyMD5></Message>");
    }

    static void consume(HttpExchange ex, String topic, Map<String, String> q) throws Exception {
        int max = Integer.parseInt(q.getOrDefault("numOfMessages", "1"));
        long until = System.currentTimeMillis() + Math.min(30, Integer.parseInt(q.getOrDefault("waitseconds", "0"))) * 1000L;
        List<String> tags = q.containsKey("tag") ? Arrays.asList(q.get("tag").split("\\|\\|")) : null;
        StringBuilder out = new StringBuilder();
        int count = 0;
        synchronized (TOPICS) {
            Group group = GROUPS.computeIfAbsent(topic + "/" + q.get("consumer"), k -> new Group());
            while (true) {
                long now = System.currentTimeMillis();
                List<Map<String, String>> ready = new ArrayList<>();
                for (Iterator<Map<String, String>> it = group.inflight.values().iterator(); it.hasNext() && ready.size() < max; ) {
                    Map<String, String> delivered = it.next();
                    if (Long.parseLong(delivered.get("NextConsumeTime")) <= now) {
                        it.remove();
                        ready.add(delivered);
                    }
                }
                List<Map<String, String>> all = TOPICS.getOrDefault(topic, new ArrayList<>());
                while (ready.size() < max && group.offset < all.size()) {
                    Map<String, String> message = all.get(group.offset++);
                    if (null == tags || tags.contains(message.get("MessageTag"))) {
                        ready.add(new HashMap<>(message));
                    }
                }
                for (Map<String, String> message : ready) {
                    String handle = UUID.randomUUID().toString();
                    message.put("ReceiptHandle", handle);
                    message.putIfAbsent("FirstConsumeTime", String.valueOf(now));
                    message.put("NextConsumeTime", String.valueOf(now + INVISIBLE_SECONDS * 1000L));
                    message.merge("ConsumedTimes", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
                    group.inflight.put(handle, message);
                    out.append("<Message>");
                    for (String tag : new String[]{"MessageId", "ReceiptHandle", "MessageBodyMD5", "MessageBody", "PublishTime",
                            "FirstConsumeTime", "NextConsumeTime", "ConsumedTimes", "MessageTag", "Properties"}) {
                        out.append('<').append(tag).append('>').append(escape(message.get(tag))).append("</").append(tag).append('>');
                    }
                    out.append("</Message>");
                }
                count = ready.size();
                if (count > 0 || now >= until) {
                    break;
                }
                TOPICS.wait(Math.max(1, Math.min(until - now, 1000)));
            }
        }
        log.info("consume " + topic + " by " + q.get("consumer") + " tag " + tags + ": " + count);
        if (0 == count) {
            error(ex, 404, "MessageNotExist", "Message not exist.");
        } else {
            xml(ex, 200, "<Messages xmlns=\"http://mq.aliyuncs.com/doc/v1\">" + out + "</Messages>");
        }
    }

    static void ack(HttpExchange ex, String group, NodeList handles) throws IOException {
        StringBuilder errors = new StringBuilder();
        synchronized (TOPICS) {
            Group g = GROUPS.get(group);
            for (int i = 0; i < handles.getLength(); i++) {
                String handle = handles.item(i).getTextContent();
                Map<String, String> delivered = null == g ? null : g.inflight.get(handle);
                if (null == delivered || Long.parseLong(delivered.get("NextConsumeTime")) <= System.currentTimeMillis()) {
                    errors.append("<Error><ErrorCode>ReceiptHandleError</ErrorCode><ErrorMessage>The receipt handle is invalid or expired.</ErrorMessage><ReceiptHandle>")
                            .append(escape(handle)).append("</ReceiptHandle></Error>");
                } else {
                    g.inflight.remove(handle);
                }
            }
        }
        log.info("ack " + group + ": " + handles.getLength() + " handles" + (errors.length() > 0 ? ", some refused" : ""));
        if (errors.length() > 0) {
            xml(ex, 404, "<Errors xmlns=\"http://mq.aliyuncs.com/doc/v1\">" + errors + "</Errors>");
        } else {
            reply(ex, 204, new byte[0]);
        }
    }

    static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        xml(ex, status, "<Error xmlns=\"http://mq.aliyuncs.com/doc/v1\"><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>localhost</HostId></Error>");
    }

    static void xml(HttpExchange ex, int status, String xml) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        reply(ex, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.getResponseHeaders().set("x-mq-request-id", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String md5(String s) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    static String escape(String s) {
        return null == s ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18103);
    }
}
