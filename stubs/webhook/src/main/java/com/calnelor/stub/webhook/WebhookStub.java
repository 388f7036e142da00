package com.calnelor.stub.webhook;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the DingTalk robot webhook (016 ApolloDdingFactory, ddUrl) and the HTTP mail server
 * (015 ApolloEmailFactory.sendEmailByServer, emailUrl), which are not reachable from here.
 * <p>
 * POST .../robot/send: a DingTalk message ({msgtype, text|markdown|actionCard, at}); answers errcode 0 when the
 * content of its msgtype is there, else HTTP 400 with an errcode.
 * POST .../mail/send: a MailInfo ({tos: [{address}], title, content}); answers code 0 with the addresses it "sent"
 * to, else HTTP 400. GET /received lists every post received. Each post is printed.
 * <p>
 * Run: {@code java -jar stub-webhook-*-exec.jar [port]} (default 8765, as in 016's email.properties).
 */
public class WebhookStub {

    /** every post received, in order: {path, headers: {Authentication, action, uiaSign}, body} */
    public static final List<JSONObject> RECEIVED = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", WebhookStub::handle);
        server.start();
        System.out.println("webhook stand-in listening on localhost:" + port);
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        int status = 200;
        if ("GET".equals(ex.getRequestMethod()) && path.endsWith("/received")) {
            reply(ex, 200, JSON.toJSONString(RECEIVED));
            return;
        }
        JSONObject post = JSON.isValidObject(body) ? JSON.parseObject(body) : new JSONObject();
        if (path.endsWith("/robot/send")) {
            String msgtype = post.getString("msgtype");
            JSONObject content = msgtype == null ? null : post.getJSONObject(msgtype);
            boolean ok = content != null && (content.get("content") != null || content.get("text") != null);
            status = ok ? 200 : 400;
            answer.put("errcode", ok ? 0 : 300001);
            answer.put("errmsg", ok ? "ok" : "msgtype " + msgtype + " 缺少内容");
        } else if (path.endsWith("/mail/send")) {
            JSONArray sent = new JSONArray();
            JSONArray tos = post.getJSONArray("tos");
            for (int i = 0; tos != null && i < tos.size(); i++) {
                sent.add(tos.getJSONObject(i).getString("address"));
            }
            status = sent.isEmpty() ? 400 : 200;
            answer.put("code", sent.isEmpty() ? 1 : 0);
            answer.put("msg", sent.isEmpty() ? "tos不能为空" : "ok");
            answer.put("title", post.getString("title"));
            answer.put("sent", sent);
        } else {
            status = 404;
            answer.put("msg", "no route for " + path);
        }
        JSONObject received = new JSONObject(true);
        received.put("path", path);
        JSONObject headers = new JSONObject(true);
        for (String name : new String[]{"Authentication", "action", "uiaSign"}) {
            headers.put(name, ex.getRequestHeaders().getFirst(name));
        }
        received.put("headers", headers);
        received.put("body", post);
        RECEIVED.add(received);
        System.out.println(ex.getRequestMethod() + " " + path + " " + headers + " " + body + " -> " + status + " " + answer);
        reply(ex, status, answer.toJSONString());
    }

    static void reply(HttpExchange ex, int status, String answer) throws IOException {
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }
}
