package com.calnelor.janus.config.core.monitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.framework.record.cache.AccessRecordCache;
import com.calnelor.janus.framework.record.domain.AccessRecord;
import com.calnelor.stub.janus.JanusCloudStub;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;

/**
 * 集成平台暂不可达时，请求履历留待下次上传
 */
class JanusUploaderTest {

    @Test
    void recordsQueuedWhileTheCloudIsDownAreUploadedWhenItIsBack() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new JanusUploader("http://127.0.0.1:" + port, new HttpConfig(new MockEnvironment().withProperty("tcp.client.userId", "c1")));
        AccessRecordCache.pushRecord(AccessRecord.builder().id("r-1").build());
        Thread.sleep(2500); // 至少一次上传失败

        Path dir = Files.createTempDirectory("janus-cloud");
        HttpServer cloud = JanusCloudStub.start(port, dir);
        try {
            Path records = dir.resolve("received/records.jsonl");
            for (int i = 0; i < 50 && !Files.exists(records); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.exists(records) && new String(Files.readAllBytes(records), StandardCharsets.UTF_8).contains("\"r-1\""));
        } finally {
            cloud.stop(0);
        }
    }
}
