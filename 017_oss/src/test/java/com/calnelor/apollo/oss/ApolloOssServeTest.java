package com.calnelor.apollo.oss;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.oss.config.OssConfig;
import com.calnelor.apollo.oss.core.ApolloOssServe;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.stub.oss.AliyunOssStub;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 读 OSS 的 key 规则：消息先按 msgId 的 16 位 md5 取再按原 key 取；tmp_ 前缀的字符串先按去掉前缀的 key 取
 */
class ApolloOssServeTest {

    private static HttpServer oss;

    @BeforeAll
    static void start() throws Exception {
        oss = AliyunOssStub.start(URI.create(OssConfig.getConfig().getProperty("aliyun.oss.endpoint")).getPort());
    }

    @AfterAll
    static void stop() {
        oss.stop(0);
    }

    private static SealedMessage message() {
        return new SealedMessage(new SealedMessage.Header("u1", "sellerInvoicePush", new HashMap<>()), new SealedMessage.Payload("p"));
    }

    @Test
    void messageIsReadByMd5KeyThenByItsOwnKey() throws Exception {
        SealedMessage queued = message();
        assertTrue(ApolloOssServe.getInstance().put2oss(queued));
        SealedMessage back = null;
        for (int i = 0; i < 50 && null == back; i++) {
            Thread.sleep(100);
            back = ApolloOssServe.getInstance().get4oss(queued.getHeader().getMsgId());
        }
        assertEquals("p", back.getPayload().getObj());

        SealedMessage file = message();
        String msgId = file.getHeader().getMsgId();
        ApolloOssServe.getInstance().putFile2oss(new ByteArrayInputStream(JacksonUtil.getInstance().toJson(file).getBytes(StandardCharsets.UTF_8)),
                "m.json", "application/json", msgId);
        assertEquals(msgId, ApolloOssServe.getInstance().get4oss(msgId).getHeader().getMsgId());
        assertNull(ApolloOssServe.getInstance().get4oss("no-such-message"));
    }

    @Test
    void tmpPrefixedStringIsReadWithoutThePrefix() throws Exception {
        assertTrue(ApolloOssServe.getInstance().put2oss("note-7", "已开票"));
        String text = null;
        for (int i = 0; i < 50 && null == text; i++) {
            Thread.sleep(100);
            text = ApolloOssServe.getInstance().fetch4oss("tmp_note-7");
        }
        assertEquals("已开票", text);
        assertEquals("已开票", ApolloOssServe.getInstance().fetch4oss("note-7"));
        assertNull(ApolloOssServe.getInstance().fetch4oss("tmp_no-such-note"));
    }
}
