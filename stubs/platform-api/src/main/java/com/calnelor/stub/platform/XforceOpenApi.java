package com.calnelor.stub.platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.stub.platform.PlatformApiStub.Req;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stands in for the invoicing platform's OpenAPI ("xforce") that the local gateway (024_crc/025_land) calls through
 * NormalLoginService: {@code /api/auth/login} hands out an {@code xforce-saas-token} for {username, password}; every
 * other path wants that token (401 without it) and answers {@code {code, message, result}} from the request:
 * code "1" with what it took, or "0" with the first missing field. Paths are the defaults of 025's
 * {@code openapi.services.paths.*}.
 */
final class XforceOpenApi {

    static final String TOKEN = "xforce-saas-token";

    /** token -> username */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** uploaded bill numbers */
    static final Set<String> BILLS = ConcurrentHashMap.newKeySet();
    /** company number -> tax number, from the uploaded bills' sellers */
    static final Map<String, String> COMPANIES = new ConcurrentHashMap<>();
    /** purchase invoices sent for verification, by invoiceCode_invoiceNo */
    static final Map<String, JSONObject> INVOICES = new ConcurrentHashMap<>();

    private XforceOpenApi() {
    }

    static void register(Map<String, Function<Req, Object>> routes) {
        routes.put("/api/auth/login", req -> login(JSON.parseObject(req.body)));
        routes.put("/api/sales/bill/upload", token(XforceOpenApi::salesUpload));
        routes.put("/api/sales/bill/async-upload", token(XforceOpenApi::asyncUpload));
        routes.put("/api/sales/bill/retry", token(d -> {
            String missing = PlatformApiStub.need(d, "bizOrderNo");
            return missing != null ? fail(missing) : BILLS.contains(d.getString("bizOrderNo"))
                    ? ok("重试已提交", d) : fail("业务单不存在:" + d.getString("bizOrderNo"));
        }));
        routes.put("/api/company/query", token(d -> {
            JSONArray content = new JSONArray();
            String taxNum = COMPANIES.get(String.valueOf(d.getString("companyNo")));
            if (taxNum != null) {
                content.add(new JSONObject().fluentPut("companyNo", d.getString("companyNo")).fluentPut("taxNum", taxNum));
            }
            return ok("成功", new JSONObject().fluentPut("content", content));
        }));
        routes.put("/api/sales/invoice/red", token(XforceOpenApi::invoiceRed));
        routes.put("/api/pur/invoice/verify", token(XforceOpenApi::verify));
        routes.put("/api/pur/invoice/auth", token(d -> echo(d, "invoiceNo", "taxPeriod")));
        routes.put("/api/pur/invoice/business-status", token(d -> echo(d, "invoiceNo", "businessType")));
        routes.put("/api/pur/invoice/custom-field", token(d -> echo(d, "invoiceNo", "customFieldType")));
        routes.put("/api/pur/invoice/turn-out", token(d -> echo(d, "invoiceNo", "turnOutType")));
        routes.put("/api/pur/invoice/list", token(XforceOpenApi::invoiceList));
    }

    /** the request's JSON body (or its query for a GET), once its token is known */
    static Function<Req, Object> token(Function<JSONObject, Object> handler) {
        return req -> {
            if (!TOKENS.containsKey(String.valueOf(req.header(TOKEN)))) {
                throw new PlatformApiStub.HttpStatus(401, "未登录或" + TOKEN + "已失效");
            }
            JSONObject data = new JSONObject();
            if (req.query != null) {
                for (String pair : req.query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    data.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            if (!req.body.isEmpty()) {
                data.putAll(JSON.parseObject(req.body));
            }
            return handler.apply(data);
        };
    }

    static Object login(JSONObject d) {
        String missing = d == null ? "请求报文不能为空" : PlatformApiStub.need(d, "username", "password");
        if (missing != null) {
            return fail(missing);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, d.getString("username"));
        return ok("登录成功", new JSONObject().fluentPut(TOKEN, token));
    }

    /** {message: [{salesBillMain, salesBillDetails}], status, ...} */
    static Object salesUpload(JSONObject d) {
        JSONArray bills = d.getJSONArray("message");
        if (bills == null || bills.isEmpty()) {
            return fail("message不能为空");
        }
        for (int i = 0; i < bills.size(); i++) {
            JSONObject main = bills.getJSONObject(i).getJSONObject("salesBillMain");
            String missing = main == null ? "salesBillMain不能为空" : PlatformApiStub.need(main, "salesbillNo", "sellerTaxNo");
            if (missing != null) {
                return fail(missing);
            }
        }
        JSONArray nos = new JSONArray();
        for (int i = 0; i < bills.size(); i++) {
            JSONObject main = bills.getJSONObject(i).getJSONObject("salesBillMain");
            BILLS.add(main.getString("salesbillNo"));
            if (main.getString("sellerNo") != null) {
                COMPANIES.put(main.getString("sellerNo"), main.getString("sellerTaxNo"));
            }
            nos.add(main.getString("salesbillNo"));
        }
        return ok("业务单上传成功", new JSONObject().fluentPut("salesbillNos", nos));
    }

    /** {bizOrderUploadData: [{bizOrderNo, details}], source, accountType}; failures in result.failResult */
    static Object asyncUpload(JSONObject d) {
        JSONArray bills = d.getJSONArray("bizOrderUploadData");
        if (bills == null || bills.isEmpty()) {
            return fail("bizOrderUploadData不能为空");
        }
        JSONObject failResult = new JSONObject();
        JSONArray success = new JSONArray();
        for (int i = 0; i < bills.size(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            String missing = PlatformApiStub.need(bill, "bizOrderNo");
            if (missing == null && (bill.getJSONArray("details") == null || bill.getJSONArray("details").isEmpty())) {
                missing = "details不能为空";
            }
            if (missing != null) {
                failResult.put(String.valueOf(bill.getString("bizOrderNo")), missing);
            } else {
                BILLS.add(bill.getString("bizOrderNo"));
                success.add(bill.getString("bizOrderNo"));
            }
        }
        JSONObject result = new JSONObject().fluentPut("successResult", success).fluentPut("failResult", failResult);
        return PlatformApiStub.verifyAnswer(failResult.isEmpty() ? "1" : "0",
                failResult.isEmpty() ? "业务单上传成功" : "部分业务单上传失败", result);
    }

    /** a refusal also lists {code, message} under errors (what the red-letter caller reads) */
    static Object invoiceRed(JSONObject d) {
        String missing = PlatformApiStub.need(d, "invoiceNo", "reverseReason");
        return missing == null ? ok("红冲申请已受理", d) : fail(missing).fluentPut("errors",
                new JSONArray().fluentAdd(new JSONObject().fluentPut("code", "0").fluentPut("message", missing)));
    }

    static Object verify(JSONObject d) {
        String missing = PlatformApiStub.need(d, "invoiceNo");
        if (missing != null) {
            return fail(missing);
        }
        INVOICES.put(d.getString("invoiceCode") + "_" + d.getString("invoiceNo"), d);
        String taskId = UUID.randomUUID().toString().replace("-", "");
        return ok("验真请求已受理", new JSONObject().fluentPut("taskId", taskId)
                .fluentPut("invoiceNo", d.getString("invoiceNo")).fluentPut("invoiceCode", d.getString("invoiceCode")));
    }

    /** the verified invoices whose fields equal the request's */
    static Object invoiceList(JSONObject d) {
        JSONArray rows = INVOICES.values().stream()
                .filter(inv -> d.entrySet().stream().allMatch(e -> !inv.containsKey(e.getKey())
                        || String.valueOf(inv.get(e.getKey())).equals(String.valueOf(e.getValue()))))
                .collect(Collectors.toCollection(JSONArray::new));
        return ok("成功", new JSONObject().fluentPut("total", rows.size()).fluentPut("rows", rows));
    }

    static Object echo(JSONObject d, String... fields) {
        String missing = PlatformApiStub.need(d, fields);
        return missing != null ? fail(missing) : ok("成功", d);
    }

    static JSONObject ok(String message, Object result) {
        return PlatformApiStub.verifyAnswer("1", message, result);
    }

    static JSONObject fail(String message) {
        return PlatformApiStub.verifyAnswer("0", message, null);
    }
}
