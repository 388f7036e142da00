package com.calnelor.stub.sls;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.openservices.log.common.Logs;
import com.aliyun.openservices.log.util.LZ4Encoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for Aliyun Log Service (SLS), where 016 {@code BusinessLogTask} ships log lines through
 * aliyun-log-producer and {@code ApolloLoggerFactory.findLogger} queries them through {@code AliyunLogService}.
 * The SDK addresses a project as the host {@code <project>.<endpoint>} (so {@code apollo.localhost} must resolve to
 * this machine: README).
 * <ul>
 * <li>{@code POST /logstores/{logstore}/shards/lb}: a LogGroup protobuf (lz4, gzip or plain), stored per project and
 * logstore;</li>
 * <li>{@code GET /logstores/{logstore}/index?type=log&from&to&topic&query&offset&line&reverse}: the stored logs with
 * {@code from <= time < to}, of that topic if one is given, matching the query: blank or {@code *} matches all, else
 * every term ({@code key:value} or a word, "and" between terms) must be in the log. Oldest first, newest first with
 * reverse.</li>
 * </ul>
 * A request without a {@code LOG accessKeyId:signature} Authorization is refused. Logs are kept in memory.
 * Run: {@code java -jar stub-aliyun-log-*-exec.jar [port]} (default 80: the SDK takes no port in its endpoint).
 */
public class AliyunLogStub {
    private static final Logger log = Logger.getLogger(AliyunLogStub.class.getName());

    /** "project/logstore" -> logs; each log: __time__, __topic__, __source__ and its contents */
    public static final Map<String, List<Map<String, String>>> STORES = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/logstores/", AliyunLogStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log.info("Aliyun Log Service stand-in listening on localhost:" + port);
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String host = ex.getRequestHeaders().getFirst("Host");
            String[] path = ex.getRequestURI().getPath().split("/");
            if (null == auth || !auth.startsWith("LOG ") || !auth.contains(":")) {
                error(ex, 401, "Unauthorized", "no LOG signature");
            } else if (null == host || !host.contains(".") || path.length < 3) {
                error(ex, 400, "ProjectNotExist", "no project in host " + host);
            } else {
                String store = host.substring(0, host.indexOf('.')) + "/" + path[2];
                if ("POST".equals(ex.getRequestMethod()) && path.length == 5 && "shards".equals(path[3])) {
                    putLogs(ex, store);
                } else if ("GET".equals(ex.getRequestMethod()) && path.length == 4 && "index".equals(path[3])) {
                    getLogs(ex, store);
                } else {
                    error(ex, 404, "InvalidRequest", ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                }
            }
        } catch (Exception e) {
            error(ex, 400, "BadRequest", String.valueOf(e.getMessage()));
        }
    }

    static void putLogs(HttpExchange ex, String store) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        String compress = String.valueOf(ex.getRequestHeaders().getFirst("x-log-compresstype"));
        if ("lz4".equals(compress)) {
            body = LZ4Encoder.decompressFromLhLz4Chunk(body, Integer.parseInt(ex.getRequestHeaders().getFirst("x-log-bodyrawsize")));
        } else if ("gzip".equals(compress)) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        Logs.LogGroup group = Logs.LogGroup.parseFrom(body);
        List<Map<String, String>> logs = STORES.computeIfAbsent(store, k -> new CopyOnWriteArrayList<>());
        for (Logs.Log item : group.getLogsList()) {
            Map<String, String> entry = new HashMap<>();
            entry.put("__time__", String.valueOf(item.getTime()));
            entry.put("__topic__", group.getTopic());
            entry.put("__source__", group.getSource());
            for (Logs.Log.Content content : item.getContentsList()) {
                entry.put(content.getKey(), content.getValue());
            }
            logs.add(entry);
        }
        log.info("PutLogs " + store + ": " + group.getLogsCount() + " logs, topic '" + group.getTopic() + "'");
        reply(ex, 200, new byte[0]);
    }

    static void getLogs(HttpExchange ex, String store) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        long from = Long.parseLong(q.getOrDefault("from", "0")), to = Long.parseLong(q.getOrDefault("to", "0"));
        String topic = q.getOrDefault("topic", "");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> entry : STORES.getOrDefault(store, Collections.emptyList())) {
            long time = Long.parseLong(entry.get("__time__"));
            if (time >= from && time < to && (topic.isEmpty() || topic.equals(entry.get("__topic__"))) && matches(entry, q.get("query"))) {
                found.add(entry);
            }
        }
        if (Boolean.parseBoolean(q.get("reverse"))) {
            Collections.reverse(found);
        }
        int offset = Integer.parseInt(q.getOrDefault("offset", "0")), line = Integer.parseInt(q.getOrDefault("line", "100"));
        List<Map<String, String>> page = found.subList(Math.min(offset, found.size()), Math.min(offset + line, found.size()));
        ex.getResponseHeaders().set("x-log-progress", "Complete");
        ex.getResponseHeaders().set("x-log-count", String.valueOf(page.size()));
        ex.getResponseHeaders().set("Content-Type", "application/json");
        log.info("GetLogs " + store + " [" + from + "," + to + ") query '" + q.get("query") + "': " + page.size() + " of " + found.size());
        reply(ex, 200, new JSONArray(new ArrayList<>(page)).toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** every term must be in the log: key:value is a value containing it, a word is contained in any value */
    static boolean matches(Map<String, String> entry, String query) {
        if (null == query || query.isBlank() || "*".equals(query.trim())) {
            return true;
        }
        for (String term : query.trim().split("\\s+")) {
            if ("and".equalsIgnoreCase(term)) {
                continue;
            }
            int colon = term.indexOf(':');
            String word = term.toLowerCase(Locale.ROOT);
            boolean hit = colon > 0 ? String.valueOf(entry.get(term.substring(0, colon))).contains(term.substring(colon + 1))
                    : entry.entrySet().stream().anyMatch(e -> !e.getKey().startsWith("__") && e.getValue().toLowerCase(Locale.ROOT).contains(word));
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        JSONObject body = new JSONObject();
        body.put("errorCode", code);
        body.put("errorMessage", message);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        reply(ex, status, body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.getResponseHeaders().set("x-log-requestid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }
}
