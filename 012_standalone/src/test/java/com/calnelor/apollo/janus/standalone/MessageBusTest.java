package com.calnelor.apollo.janus.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.service.impl.DiskFileDataServiceImpl;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * 消息总线：项目 demo 发布 order.created，订阅它的项目 shop 拉取并确认；云端下发的 invoice.issued 也交给 shop
 */
class MessageBusTest extends StandaloneTestBase {

    @Value("${tcp.client.userId}")
    String userId;

    private HttpHeaders client(String code) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("clientFlags", "jcf-" + code);
        headers.setContentType(MediaType.APPLICATION_JSON);
        return headers;
    }

    private Map<String, Object> pub(String pubCode, String body) {
        HttpHeaders headers = client("demo");
        headers.set("pubCode", pubCode);
        return exchange(HttpMethod.POST, "/message/pub", headers, body);
    }

    /**
     * shop 拉取消息，直到拉到业务号为 businessNo 的那条（队列中可能还有之前运行留下的消息）
     */
    private String subUntil(String businessNo) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String message = (String) exchange(HttpMethod.GET, "/message/sub", client("shop"), null).get("result");
            if (StringUtils.isBlank(message)) {
                Thread.sleep(100);
            } else if (businessNo.equals(JacksonUtil.getInstance().fromJson(message, RequestMessage.class).getProperties().get("businessNo"))) {
                return message;
            }
        }
        return null;
    }

    private SealedMessage awaitReceived(Predicate<SealedMessage> predicate) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (SealedMessage message : messageServer.getReceived()) {
                if (predicate.test(message)) {
                    return message;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    void publishedMessageIsReceivedAndAcknowledged() throws InterruptedException {
        String businessNo = UUID.randomUUID().toString();
        Map<String, Object> pub = pub("order.created", "{\"content\":\"order 1\",\"properties\":{\"businessNo\":\"" + businessNo + "\"}}");
        assertEquals("200", pub.get("code"));

        String message = subUntil(businessNo);
        assertNotNull(message);
        assertEquals("order 1", JacksonUtil.getInstance().fromJson(message, RequestMessage.class).getContent());
        // 经公共前缀转发
        assertEquals("200", exchange(HttpMethod.POST, "/janus-standalone/message/ack", client("shop"), message).get("code"));

        List<Map<String, Object>> traces = awaitRows("select status, sub_project_code from t_message_trace_{day} where serial_no = ? order by status", 3, businessNo);
        assertEquals(Arrays.asList(1, 2, 3), traces.stream().map(row -> row.get("status")).collect(Collectors.toList()));
        assertTrue(traces.stream().allMatch(row -> "shop".equals(row.get("sub_project_code"))));
        List<Map<String, Object>> messages = awaitRows("select pub_code, pub_project_code from t_message_{day} where serial_no = ?", 1, businessNo);
        assertEquals("order.created", messages.get(0).get("pub_code"));
        assertEquals("demo", messages.get(0).get("pub_project_code"));
    }

    @Test
    void projectWithoutSubscriptionGetsNothing() {
        Map<String, Object> result = exchange(HttpMethod.GET, "/message/sub", client("demo"), null);
        assertEquals("200", result.get("code"));
        assertEquals("", result.get("result"));
    }

    @Test
    void pubWithoutPubCodeIsRefused() {
        Map<String, Object> result = exchange(HttpMethod.POST, "/message/pub", client("demo"), "{\"content\":\"x\",\"properties\":{\"businessNo\":\"b\"}}");
        assertEquals("403", result.get("code"));
        assertEquals("pubCode不能为空！", result.get("message"));
    }

    @Test
    void messageFromCloudReachesLocalSubscriber() throws InterruptedException {
        for (int i = 0; i < 100 && !messageServer.isConnected(userId); i++) {
            Thread.sleep(100);
        }
        String businessNo = UUID.randomUUID().toString();
        Map<String, String> others = new HashMap<>();
        others.put("businessNo", businessNo);
        others.put("others_destinations", "[\"" + userId + "\"]");
        SealedMessage pushed = new SealedMessage(new SealedMessage.Header("cloud", "invoice.issued", others), new SealedMessage.Payload("invoice 1"));
        assertEquals(1, messageServer.push(pushed));

        String message = subUntil(businessNo);
        assertNotNull(message);
        assertEquals("invoice 1", JacksonUtil.getInstance().fromJson(message, RequestMessage.class).getContent());
        SealedMessage receipt = awaitReceived(m -> "request_receipt".equals(m.getHeader().getRequestName())
                && pushed.getHeader().getMsgId().equals(m.getHeader().getOthers().get("sourceMsgId")));
        assertEquals("true", receipt.getHeader().getOthers().get("zt"));
    }

    @Test
    void eventIsSentToCloud() throws InterruptedException {
        String businessNo = UUID.randomUUID().toString();
        pub("order.synced", "{\"content\":\"order 2\",\"properties\":{\"businessNo\":\"" + businessNo + "\",\"eventType\":\"order.synced\"}}");
        SealedMessage event = awaitReceived(m -> "order.synced".equals(m.getHeader().getRequestName())
                && businessNo.equals(m.getHeader().getOthers().get("businessNo")));
        assertNotNull(event);
        assertEquals(userId, event.getHeader().getUserId());
        assertEquals("order 2", event.getPayload().getObj());
    }

    @Test
    void storedContentWithChineseAcrossAChunkEdgeLoadsIntact() throws Exception {
        DiskFileDataServiceImpl disk = new DiskFileDataServiceImpl();
        disk.setCommonpath(Files.createTempDirectory("janus-data").toString());
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 1023; i++) {
            content.append('a');
        }
        content.append("发票开具");
        String ossKey = disk.save(content.toString(), "t_message");
        assertEquals(content.toString(), disk.loadByOssKey(ossKey));
    }

    @Test
    void contentBeyondTheReservedSpaceIsWrittenAndReadBack() throws Exception {
        DiskFileDataServiceImpl disk = new DiskFileDataServiceImpl();
        String filePath = Files.createTempFile("janus-data", ".text").toString();
        byte[] content = new byte[20000];
        Arrays.fill(content, (byte) 'a');
        assertEquals(100 + content.length, disk.fileWrite(filePath, content, 100));
        assertEquals(new String(content), disk.fileRead(filePath, 100, content.length));
    }
}
