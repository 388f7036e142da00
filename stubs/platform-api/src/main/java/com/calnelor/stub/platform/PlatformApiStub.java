package com.calnelor.stub.platform;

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
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.logging.Logger;

/**
 * Stands in for the invoicing platform's HTTP API (集成平台), which is not reachable from here.
 * <p>
 * Path table: a request is routed by its {@code action} header when it has one (the gateway, used through
 * HttpClientFactory), otherwise by its path. Each handler answers from the request it got:
 * {@code {header:{code,msg},body}} for the {appKey, requestData} posts, {@code {code,message,result}} for the
 * verify actions. Programs that need more paths add them to {@link #ROUTES}; the local gateway's OpenAPI
 * paths (login token, {code,message,result}) are in {@link XforceOpenApi}.
 * <p>
 * Run: {@code java -jar stub-platform-api-*-exec.jar [port]} (default 18090).
 */
public class PlatformApiStub {
    private static final Logger log = Logger.getLogger(PlatformApiStub.class.getName());

    /** path or action -> handler (request -> answer) */
    public static final Map<String, Function<Req, Object>> ROUTES = new ConcurrentHashMap<>();
    /** every request received, in order */
    public static final List<Req> RECEIVED = new CopyOnWriteArrayList<>();

    /** settlement numbers the platform holds (from applyBill) */
    static final Set<String> SETTLEMENTS = ConcurrentHashMap.newKeySet();
    /** verify tasks: task-id -> uploaded invoice */
    static final Map<String, JSONObject> VERIFY_TASKS = new ConcurrentHashMap<>();

    public static class Req {
        public final String method, path, query, action, body;
        public final Map<String, List<String>> headers;

        Req(HttpExchange ex, String body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.query = ex.getRequestURI().getRawQuery();
            this.action = ex.getRequestHeaders().getFirst("action");
            this.headers = ex.getRequestHeaders();
            this.body = body;
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** requestData of an {appKey, requestData} post (a JSON string or an object) */
        public JSONObject requestData() {
            return JSON.parseObject(JSON.parseObject(body).getString("requestData"));
        }
    }

    static {
        ROUTES.put("/api/applyBill", appKeyPost(PlatformApiStub::applyBill));
        ROUTES.put("/api/swiftSettlementHandle", appKeyPost(PlatformApiStub::swiftSettlementHandle));
        ROUTES.put("/api/sellerInvoiceInstruction", appKeyPost(d -> need(d, "invoiceNo", "invoiceCode", "settlementNo")));
        ROUTES.put("/api/modifyTpStatus", appKeyPost(d -> need(d, "invoiceNo", "invoiceCode", "tpStatus")));
        ROUTES.put("invoiceVerifyUpload", PlatformApiStub::verifyUpload);
        ROUTES.put("invoiceVerifyResult", PlatformApiStub::verifyResult);
        XforceOpenApi.register(ROUTES);
    }

    /** thrown by a handler to answer with this HTTP status */
    static class HttpStatus extends RuntimeException {
        final int status;

        HttpStatus(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** wraps a requestData check: null = accepted, else the refusal message */
    static Function<Req, Object> appKeyPost(Function<JSONObject, String> check) {
        return req -> {
            JSONObject post = JSON.parseObject(req.body);
            String error = post == null || isBlank(post.getString("appKey")) ? "appKey不能为空"
                    : post.get("requestData") == null ? "requestData不能为空" : check.apply(req.requestData());
            JSONObject header = new JSONObject();
            header.put("code", error == null ? "0" : "1");
            header.put("msg", error == null ? "成功" : error);
            JSONObject answer = new JSONObject();
            answer.put("header", header);
            answer.put("body", error == null ? "处理成功" : error);
            return answer;
        };
    }

    static String applyBill(JSONObject data) {
        JSONArray mains = data.getJSONArray("main");
        if (mains == null || mains.isEmpty()) {
            return "00020.检验不通过(结算单不能为空)";
        }
        for (int i = 0; i < mains.size(); i++) {
            JSONObject main = mains.getJSONObject(i);
            if (isBlank(main.getString("posNo"))) {
                return "00020.检验不通过(结算单号不能为空)";
            }
            JSONArray details = main.getJSONArray("details");
            if (details == null || details.isEmpty()) {
                return "00020.检验不通过(结算单[" + main.getString("posNo") + "]明细不能为空)";
            }
        }
        for (int i = 0; i < mains.size(); i++) {
            SETTLEMENTS.add(mains.getJSONObject(i).getString("posNo"));
        }
        return null;
    }

    static String swiftSettlementHandle(JSONObject data) {
        String missing = need(data, "settlementNo", "status");
        if (missing != null) {
            return missing;
        }
        return SETTLEMENTS.contains(data.getString("settlementNo")) ? null : "未匹配到对应状态的结算单信息";
    }

    static Object verifyUpload(Req req) {
        JSONObject invoice = JSON.parseObject(req.body);
        String missing = invoice == null ? "请求报文不能为空" : need(invoice, "invoiceNo", "invoiceCode");
        if (missing != null) {
            return verifyAnswer("TXWRVC0002", missing, null);
        }
        String taskId = UUID.randomUUID().toString().replace("-", "");
        VERIFY_TASKS.put(taskId, invoice);
        JSONObject result = new JSONObject();
        result.put("taskId", taskId);
        return verifyAnswer("TXWRVC0001", "上传成功", result);
    }

    /** result is the uploaded invoice as {invoiceMain, invoiceDetails}, as a JSON string */
    static Object verifyResult(Req req) {
        JSONObject invoice = VERIFY_TASKS.get(String.valueOf(req.header("task-id")));
        if (invoice == null) {
            return verifyAnswer("TXWRVC0004", "任务不存在:" + req.header("task-id"), null);
        }
        JSONObject main = (JSONObject) invoice.clone();
        Object details = main.remove("invoiceDetails");
        JSONObject result = new JSONObject();
        result.put("invoiceMain", main);
        result.put("invoiceDetails", details == null ? new JSONArray() : details);
        return verifyAnswer("TXWRVC0001", "查验成功", result.toJSONString());
    }

    static JSONObject verifyAnswer(String code, String message, Object result) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("result", result);
        return answer;
    }

    /** refusal message for the first blank field, or null */
    static String need(JSONObject data, String... fields) {
        for (String f : fields) {
            if (isBlank(data.getString(f))) {
                return f + "不能为空";
            }
        }
        return null;
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", PlatformApiStub::handle);
        server.start();
        log.info("platform stand-in listening on localhost:" + port);
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Req req = new Req(ex, body);
        RECEIVED.add(req);
        String key = req.action != null ? req.action : req.path;
        Function<Req, Object> route = ROUTES.get(key);
        int status = route == null ? 404 : 200;
        String answer = "no route for " + key;
        try {
            if (route != null) {
                answer = JSON.toJSONString(route.apply(req));
            }
        } catch (RuntimeException e) {
            status = e instanceof HttpStatus ? ((HttpStatus) e).status : 400;
            answer = String.valueOf(e);
        }
        log.info(req.method + " " + key + " -> " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
    }
}
