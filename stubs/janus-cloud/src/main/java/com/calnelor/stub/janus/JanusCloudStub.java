package com.calnelor.stub.janus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the Janus cloud's config and monitor side, on localhost.
 * GET /config serves {dir}/config.json (the project configuration, a JSON object of key -> value);
 * POST /cmd/result, /statics and /records append the body as one line to {dir}/received/{cmd-result|statics|records}.jsonl;
 * GET /object?key=K serves {dir}/objects/K.
 * Commands and messages to a connected client are pushed through the message-server stand-in.
 * Usage: java -jar stub-janus-cloud.jar [port=18080] [dir=janus-cloud]
 */
public class JanusCloudStub {

    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, dir));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Path file = null;
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/config")) {
            file = dir.resolve("config.json");
        } else if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/object") && query != null && query.startsWith("key=")) {
            file = dir.resolve("objects").resolve(URLDecoder.decode(query.substring(4), "UTF-8")).normalize();
        } else if ("POST".equals(exchange.getRequestMethod())) {
            Path received = dir.resolve("received");
            Files.createDirectories(received);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.endsWith("/cmd/result")) {
                name = "cmd-result";
            }
            synchronized (JanusCloudStub.class) {
                Files.write(received.resolve(name + ".jsonl"), (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            reply(exchange, 200, "{\"code\":\"1\",\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file == null || !file.startsWith(dir) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, Files.readAllBytes(file));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "janus-cloud").toAbsolutePath().normalize();
        start(port, dir);
        System.out.println("janus cloud stand-in on 127.0.0.1:" + port + ", data in " + dir);
    }
}
