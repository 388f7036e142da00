package com.calnelor.janus.config.core.monitor;

import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.framework.record.cache.AccessRecordCache;
import com.calnelor.janus.framework.record.domain.AccessRecord;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 向集成平台（${janus.cloud.url}）上传指令结果、统计数据和请求履历，读取对象存储的内容
 */
public class JanusUploader {

    private static final Logger log = LoggerFactory.getLogger(JanusUploader.class);

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final String cloudUrl;

    private final HttpConfig httpConfig;

    public JanusUploader(String cloudUrl, HttpConfig httpConfig) {
        this.cloudUrl = cloudUrl;
        this.httpConfig = httpConfig;
        Thread thread = new Thread(this::uploadRecords, "janus-record-upload");
        thread.setDaemon(true);
        thread.start();
    }

    public void sendJanusCmdResult(String sourceType, String cmdSerialKey, Object result) {
        Map<String, Object> body = new HashMap<>();
        body.put("sourceType", sourceType);
        body.put("cmdSerialKey", cmdSerialKey);
        body.put("result", result);
        post("/cmd/result", body);
    }

    public void sendStatics(Map<String, Object> statics) {
        post("/statics", statics);
    }

    public String readFromObjectService(String key) {
        try {
            return http("GET", cloudUrl + "/object?key=" + URLEncoder.encode(key, "UTF-8"), null);
        } catch (Exception e) {
            log.error("读取对象存储失败 {}:{}", key, ErrorUtil.getStackMsg(e));
            return null;
        }
    }

    private boolean post(String path, Object body) {
        try {
            http("POST", cloudUrl + path + "?clientId=" + httpConfig.getClientId(), JacksonUtil.getInstance().toJson(body));
            return true;
        } catch (Exception e) {
            log.error("上传集成平台失败 {}:{}", path, ErrorUtil.getStackMsg(e));
            return false;
        }
    }

    private void uploadRecords() {
        List<AccessRecord> records = new ArrayList<>();
        while (HttpConfig.SYS_RUNNING) {
            if (records.isEmpty()) {
                AccessRecordCache.drainTo(records, 500);
            }
            if (!records.isEmpty() && post("/records", records)) {
                records.clear();
            }
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static String http(String method, String url, String json) throws IOException, InterruptedException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json;charset=UTF-8");
        builder.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
        HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() != 200) {
            throw new IOException(method + " " + url + " -> " + response.statusCode());
        }
        return response.body();
    }
}
