package com.calnelor.stub.messagebus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the global message bus (not public) that the Janus SDK's MBClient talks to (message-bus.url), on localhost.
 * Each app is known by its "token" request header; the subscribers are the given tokens and every token that has called sub.
 * <ul>
 * <li>POST /global/mb/v1/messages/pub {"pubCode":..,"message":{businessNo,sentTime,properties,content}}: keeps a copy for
 * every subscriber, answers {"success":true,"messageId":n};</li>
 * <li>GET /global/mb/v1/messages/sub: hands the caller up to 16 of its waiting messages, each with a receiptHandle (the JSON
 * of its receipt); they stay in flight until acked: {"success":true,"responseMessages":[..]};</li>
 * <li>POST /global/mb/v1/messages/ack ["receipt JSON",..]: a receipt with status true drops its message, false puts it back.</li>
 * </ul>
 * Usage: java -jar stub-message-bus.jar [port=18070] [subscriber token ...]
 */
public class MessageBusStub {

    private static final String PATH = "/global/mb/v1/messages/";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final AtomicLong ids = new AtomicLong();
    private final Map<String, Deque<Map<String, Object>>> waiting = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> inFlight = new ConcurrentHashMap<>();
    private final HttpServer server;

    public MessageBusStub(int port, String... subscribers) throws IOException {
        for (String token : subscribers) {
            waiting.put(token, new LinkedList<>());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    public MessageBusStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * messages of this subscriber not acked yet (waiting or in flight)
     */
    public synchronized int pending(String token) {
        int count = waiting.getOrDefault(token, new LinkedList<>()).size();
        for (Map<String, Object> message : inFlight.values()) {
            count += token.equals(message.get("subAppKey")) ? 1 : 0;
        }
        return count;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        String action = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        if (token == null || token.isEmpty()) {
            answer.put("success", false);
            answer.put("error", "token is required");
            reply(exchange, 401, answer);
            return;
        }
        if ("pub".equals(action)) {
            Map<String, Object> request = JSON.readValue(body, Map.class);
            Map<String, Object> message = (Map<String, Object>) request.get("message");
            long id = ids.incrementAndGet();
            for (Deque<Map<String, Object>> queue : waiting.values()) {
                Map<String, Object> copy = new LinkedHashMap<>();
                copy.put("id", id);
                copy.put("pubAppKey", token);
                copy.put("pubCode", request.get("pubCode"));
                copy.put("properties", message.get("properties"));
                copy.put("content", message.get("content"));
                copy.put("thirdPartyId", message.get("businessNo"));
                copy.put("consumeTimes", 0);
                copy.put("receivedTime", System.currentTimeMillis());
                queue.add(copy);
            }
            answer.put("messageId", id);
        } else if ("sub".equals(action)) {
            Deque<Map<String, Object>> queue = waiting.computeIfAbsent(token, k -> new LinkedList<>());
            List<Map<String, Object>> handed = new ArrayList<>();
            while (handed.size() < 16 && !queue.isEmpty()) {
                Map<String, Object> message = queue.poll();
                message.put("consumeTimes", (Integer) message.get("consumeTimes") + 1);
                Map<String, Object> receipt = new LinkedHashMap<>();
                receipt.put("receiptHandle", UUID.randomUUID().toString());
                receipt.put("mqType", "stub");
                receipt.put("topicName", message.get("pubCode"));
                receipt.put("subAppKey", token);
                receipt.put("pubAppKey", message.get("pubAppKey"));
                receipt.put("pubCode", message.get("pubCode"));
                receipt.put("messageId", message.get("id"));
                receipt.put("thirdPartyId", message.get("thirdPartyId"));
                message.put("receiptHandle", JSON.writeValueAsString(receipt));
                message.put("subAppKey", token);
                inFlight.put((String) receipt.get("receiptHandle"), message);
                handed.add(message);
            }
            answer.put("responseMessages", handed);
        } else if ("ack".equals(action)) {
            for (String receiptJson : (List<String>) JSON.readValue(body, List.class)) {
                Map<String, Object> receipt = JSON.readValue(receiptJson, Map.class);
                Map<String, Object> message = inFlight.remove(receipt.get("receiptHandle"));
                if (message != null && Boolean.FALSE.equals(receipt.get("status"))) {
                    waiting.get(message.get("subAppKey")).add(message);
                }
            }
        } else {
            answer.put("success", false);
            answer.put("error", "unknown path " + exchange.getRequestURI().getPath());
            reply(exchange, 404, answer);
            return;
        }
        reply(exchange, 200, answer);
    }

    private static void reply(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18070;
        String[] subscribers = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
        new MessageBusStub(port, subscribers).start();
        System.out.println("message bus stand-in on 127.0.0.1:" + port);
    }
}
