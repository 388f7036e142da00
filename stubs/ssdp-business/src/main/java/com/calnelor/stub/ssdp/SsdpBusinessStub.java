package com.calnelor.stub.ssdp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Stands in for the business systems that the local gateway pushes results to (024_crc SsdpService, over SSDP).
 * <p>
 * {@code POST /<name>} with {@code {"BUS_DATA": ...}}: the push is recorded under its name and answered
 * {@code {RETURN_CODE:"0", RETURN_DESC, RETURN_DATA: the BUS_DATA received}}; a body that is not JSON or has no
 * BUS_DATA is answered RETURN_CODE "1". {@code GET /received[?name=N]} lists the recorded pushes
 * ({@code [{name, body}]}). Point each {@code local.ssdp.services.<name>} at {@code http://localhost:<port>/<name>}.
 * <p>
 * Run: {@code java -jar stub-ssdp-business-*-exec.jar [port]} (default 18095).
 */
public class SsdpBusinessStub {
    private static final Logger log = Logger.getLogger(SsdpBusinessStub.class.getName());

    public static final String SUCCESS = "0";
    public static final String FAILURE = "1";

    /** a push: the name it was sent under (the path) and its body */
    public static class Push {
        public final String name;
        public final JSONObject body;

        Push(String name, JSONObject body) {
            this.name = name;
            this.body = body;
        }
    }

    /** every push received, in order */
    public static final List<Push> RECEIVED = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", SsdpBusinessStub::handle);
        server.start();
        log.info("SSDP business-system stand-in listening on localhost:" + port);
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String answer;
        if ("GET".equals(ex.getRequestMethod()) && "received".equals(name)) {
            String query = ex.getRequestURI().getQuery();
            String only = query != null && query.startsWith("name=") ? query.substring(5) : null;
            JSONArray list = new JSONArray();
            RECEIVED.stream().filter(p -> only == null || only.equals(p.name))
                    .forEach(p -> list.add(new JSONObject().fluentPut("name", p.name).fluentPut("body", p.body)));
            answer = list.toJSONString();
        } else {
            answer = push(name, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toJSONString();
            log.info("push " + name + " -> " + answer);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JSONObject push(String name, String body) {
        JSONObject envelope;
        try {
            envelope = JSON.parseObject(body);
        } catch (JSONException e) {
            return answer(FAILURE, "报文不是JSON:" + e.getMessage(), null);
        }
        if (envelope == null || !envelope.containsKey("BUS_DATA")) {
            return answer(FAILURE, "BUS_DATA不能为空", null);
        }
        RECEIVED.add(new Push(name, envelope));
        return answer(SUCCESS, name + "接收成功", envelope.get("BUS_DATA"));
    }

    static JSONObject answer(String code, String desc, Object data) {
        return new JSONObject().fluentPut("RETURN_CODE", code).fluentPut("RETURN_DESC", desc).fluentPut("RETURN_DATA", data);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18095);
    }
}
