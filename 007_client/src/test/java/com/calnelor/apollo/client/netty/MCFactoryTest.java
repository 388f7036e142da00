package com.calnelor.apollo.client.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnelor.apollo.cache.Type;
import com.calnelor.apollo.cache.redis.util.RedisUtil;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.msg.SealedMessage.Header;
import com.calnelor.apollo.msg.SealedMessage.Payload;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.stub.message.MessageServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MCFactory 经 TLS 连接消息服务替身（本进程内启动）收发消息
 */
class MCFactoryTest {
    private static final String USER = "client-007";
    private static final BlockingQueue<SealedMessage> heard = new LinkedBlockingQueue<>();
    private static MessageServer server;
    private static MCFactory factory;

    @BeforeAll
    static void connect() throws Exception {
        Properties settings = MessageServer.settings();
        settings.setProperty("message.server.port", "0");
        settings.setProperty("message.server.idleSeconds", "1");
        server = new MessageServer(settings).start();
        factory = MCFactory.getInstance(USER, "localhost", server.getPort());
        factory.registerListener(msg -> {
            // 扮演 customerNo 对应的客户端应答回显过来的请求：order 经服务端转发，stock 由集群另一节点写入 redis
            Header header = msg.getHeader();
            if (header.getRequestName().endsWith("QueryRequest")) {
                String responseName = header.getRequestName().replace("Request", "Response");
                String customerNo = header.getOthers().get("customerNo");
                SealedMessage answer = message(customerNo, responseName, header.getPayLoadId(), "answer to " + msg.getPayload().getObj());
                answer.getHeader().getOthers().put("others_destinations", "[\"" + USER + "\"]");
                if (responseName.startsWith("order")) {
                    factory.sendMessage(answer);
                } else {
                    RedisUtil.getInstance(Type.IN).expire(customerNo + responseName + header.getPayLoadId(), JacksonUtil.getInstance().toJson(answer), 10);
                }
            }
            return heard.offer(msg);
        });
        for (int i = 0; i < 100 && !server.isConnected(USER); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.isConnected(USER), "the first heartbeat tells the server who is connected");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void sendMessageReachesTheServerAndPushedMessageReachesTheListener() throws Exception {
        SealedMessage sent = message(USER, "settlementUpload", "p-1", "{\"settlementNo\":\"S1\"}");
        assertTrue(factory.sendMessage(sent));
        SealedMessage atServer = take(server.getReceived(), "settlementUpload");
        assertEquals(sent.getHeader().getMsgId(), atServer.getHeader().getMsgId());
        assertEquals("{\"settlementNo\":\"S1\"}", atServer.getPayload().getObj());

        SealedMessage pushed = message("platform", "salesBillResult", "p-2", "result of S1");
        pushed.getHeader().getOthers().put("others_destinations", "[\"" + USER + "\"]");
        assertEquals(1, server.push(pushed));
        assertEquals("result of S1", take(heard, "salesBillResult").getPayload().getObj());
    }

    @Test
    void syncRequestAndResponseReturnsTheRelayedAnswer() {
        Map<String, String> params = new HashMap<>();
        params.put("customerNo", "peer");
        params.put("payLoadId", "p-3");
        SealedMessage answer = factory.syncRequestAndResponse("orderQueryRequest", "orderQueryResponse", params, "order 3");
        assertEquals("peer", answer.getHeader().getUserId());
        assertEquals("answer to order 3", answer.getPayload().getObj());
    }

    @Test
    void syncAnswerReceivedByAnotherNodeIsTakenFromRedis() {
        Map<String, String> params = new HashMap<>();
        params.put("customerNo", "peer");
        params.put("payLoadId", "p-5");
        SealedMessage answer = factory.syncRequestAndResponse("stockQueryRequest", "stockQueryResponse", params, "sku 5");
        assertEquals("answer to sku 5", answer.getPayload().getObj());
    }

    @Test
    void heartbeatKeepsTheChannel() throws Exception {
        // 服务端关闭 1 秒无消息的连接
        Thread.sleep(2500);
        assertTrue(server.isConnected(USER));
        assertTrue(System.currentTimeMillis() - server.getLastKeepAlived(USER) < 1000);
    }

    @Test
    void bigPayloadIsCompressedOnTheWireAndRestored() throws Exception {
        String big = "0123456789abcdef".repeat(8000);
        assertTrue(factory.sendMessage(message(USER, "bigUpload", "p-4", big)));
        SealedMessage atServer = take(server.getReceived(), "bigUpload");
        assertEquals("true", atServer.getHeader().getOthers().get("bigDataCompress"));
        assertTrue(atServer.getPayload().getObj().toString().length() < big.length() / 10);
        // 回显给本客户端后解压还原
        assertEquals(big, take(heard, "bigUpload").getPayload().getObj());
    }

    private static SealedMessage message(String userId, String requestName, String payLoadId, String body) {
        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", payLoadId);
        return new SealedMessage(new Header(userId, requestName, others), new Payload(body));
    }

    private static SealedMessage take(BlockingQueue<SealedMessage> queue, String requestName) throws InterruptedException {
        for (SealedMessage m; (m = queue.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (requestName.equals(m.getHeader().getRequestName())) {
                return m;
            }
        }
        return fail("no " + requestName);
    }
}
