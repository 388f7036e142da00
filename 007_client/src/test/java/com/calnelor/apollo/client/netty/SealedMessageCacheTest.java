package com.calnelor.apollo.client.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * 启动时恢复的文件缓存消费完后，停止时清空，不在下次启动重放
 */
class SealedMessageCacheTest {

    @Test
    void restoredMessagesAreNotReplayedAfterTheNextStop() throws Exception {
        SealedMessage old = new SealedMessage(new SealedMessage.Header("u1", "salesBillResult", new HashMap<>()), new SealedMessage.Payload("old"));
        SealedMessageCache.write(SealedMessageCache.localCacheFromRemote, Collections.singletonList(JacksonUtil.getInstance().toJson(old)));
        try {
            SealedMessageCache.init();
            assertEquals("old", SealedMessageCache.takeReceiveMessage().getPayload().getObj());
            SealedMessageCache.stop();
            assertTrue(SealedMessageCache.read(SealedMessageCache.localCacheFromRemote).isEmpty());
        } finally {
            new File(SealedMessageCache.localCacheFromRemote).delete();
        }
    }
}
