package com.calnelor.stub.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for Aliyun OSS, the object storage that 017 {@code ApolloOssClient} and 018 {@code AliOSSClient} write
 * to through aliyun-sdk-oss. For an endpoint on localhost the SDK puts the bucket in the path: {@code /bucket/key}.
 * <ul>
 * <li>{@code PUT /bucket/key}: stores the body (with its Content-Type and Content-Disposition), answers its MD5 as ETag;</li>
 * <li>{@code GET /bucket/key} (signed or presigned): the object, or 404 {@code NoSuchKey};</li>
 * <li>multipart: {@code POST ?uploads}, {@code PUT ?partNumber&uploadId}, {@code POST ?uploadId} joins the parts
 * named in the CompleteMultipartUpload body, in that order.</li>
 * </ul>
 * A request without an {@code OSS accessKeyId:signature} Authorization (or presigned OSSAccessKeyId) is refused.
 * Objects are kept in memory. Run: {@code java -jar stub-aliyun-oss-*-exec.jar [port]} (default 18101).
 */
public class AliyunOssStub {
    private static final Logger log = Logger.getLogger(AliyunOssStub.class.getName());

    /** bucket/key -> object */
    public static final Map<String, StoredObject> OBJECTS = new ConcurrentHashMap<>();
    /** uploadId -> partNumber -> bytes */
    private static final Map<String, Map<Integer, byte[]>> UPLOADS = new ConcurrentHashMap<>();

    public static class StoredObject {
        public final byte[] data;
        public final String contentType, contentDisposition;

        StoredObject(byte[] data, String contentType, String contentDisposition) {
            this.data = data;
            this.contentType = contentType;
            this.contentDisposition = contentDisposition;
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", AliyunOssStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log.info("Aliyun OSS stand-in listening on localhost:" + port);
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if ((null == auth || !auth.startsWith("OSS ") || !auth.contains(":")) && !query.containsKey("OSSAccessKeyId")) {
                error(ex, 403, "AccessDenied", "no OSS signature", key);
            } else if ("PUT".equals(method) && query.containsKey("uploadId")) {
                Map<Integer, byte[]> parts = UPLOADS.get(query.get("uploadId"));
                if (null == parts) {
                    error(ex, 404, "NoSuchUpload", "unknown uploadId", key);
                    return;
                }
                parts.put(Integer.valueOf(query.get("partNumber")), body);
                ex.getResponseHeaders().set("ETag", '"' + md5(body) + '"');
                reply(ex, 200, null, new byte[0]);
            } else if ("PUT".equals(method)) {
                OBJECTS.put(key, new StoredObject(body, ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestHeaders().getFirst("Content-Disposition")));
                log.info("PUT " + key + " (" + body.length + " bytes)");
                ex.getResponseHeaders().set("ETag", '"' + md5(body) + '"');
                reply(ex, 200, null, new byte[0]);
            } else if ("POST".equals(method) && query.containsKey("uploads")) {
                String uploadId = UUID.randomUUID().toString().replace("-", "");
                UPLOADS.put(uploadId, new ConcurrentHashMap<>());
                xml(ex, 200, "<InitiateMultipartUploadResult><Bucket></Bucket><Key>" + escape(key) + "</Key><UploadId>"
                        + uploadId + "</UploadId></InitiateMultipartUploadResult>");
            } else if ("POST".equals(method) && query.containsKey("uploadId")) {
                complete(ex, key, query.get("uploadId"), body);
            } else if ("GET".equals(method)) {
                StoredObject object = OBJECTS.get(key);
                if (null == object) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
                    return;
                }
                if (null != object.contentDisposition) {
                    ex.getResponseHeaders().set("Content-Disposition", object.contentDisposition);
                }
                ex.getResponseHeaders().set("ETag", '"' + md5(object.data) + '"');
                reply(ex, 200, object.contentType, object.data);
            } else {
                error(ex, 405, "MethodNotAllowed", method + " is not supported here", key);
            }
        } catch (Exception e) {
            error(ex, 400, "InvalidArgument", String.valueOf(e.getMessage()), "");
        }
    }

    /** joins the parts that the CompleteMultipartUpload body names, in its order */
    static void complete(HttpExchange ex, String key, String uploadId, byte[] body) throws Exception {
        Map<Integer, byte[]> parts = UPLOADS.remove(uploadId);
        if (null == parts) {
            error(ex, 404, "NoSuchUpload", "unknown uploadId", key);
            return;
        }
        NodeList named = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getElementsByTagName("Part");
        TreeMap<Integer, byte[]> ordered = new TreeMap<>();
        for (int i = 0; i < named.getLength(); i++) {
            int number = Integer.parseInt(((Element) named.item(i)).getElementsByTagName("PartNumber").item(0).getTextContent().trim());
            if (!parts.containsKey(number)) {
                error(ex, 400, "InvalidPart", "part " + number + " was not uploaded", key);
                return;
            }
            ordered.put(number, parts.get(number));
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] part : ordered.values()) {
            joined.write(part);
        }
        OBJECTS.put(key, new StoredObject(joined.toByteArray(), "application/octet-stream", null));
        log.info("multipart " + key + " (" + ordered.size() + " parts, " + joined.size() + " bytes)");
        String location = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + key;
        xml(ex, 200, "<CompleteMultipartUploadResult><Location>" + escape(location) + "</Location><Bucket></Bucket><Key>"
                + escape(key) + "</Key><ETag>\"" + md5(joined.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (null != raw) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void error(HttpExchange ex, int status, String code, String message, String key) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + escape(message) + "</Message><RequestId>"
                + UUID.randomUUID() + "</RequestId><HostId>localhost</HostId><Key>" + escape(key) + "</Key></Error>");
    }

    static void xml(HttpExchange ex, int status, String xml) throws IOException {
        reply(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, String contentType, byte[] out) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (null != contentType) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18101);
    }
}
