package com.calnelor.apollo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JacksonUtilTest {

    private final JacksonUtil json = JacksonUtil.getInstance();

    @Test
    void sealedMessageRoundTrip() {
        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", "127.0.0.1:9000");
        others.put("groupFlag", "DemoTenant");
        SealedMessage msg = new SealedMessage(new SealedMessage.Header("user-1", "keepAlived1", others),
                new SealedMessage.Payload("{\"invoiceNo\":\"1\"}"));

        String text = json.toJson(msg);
        for (String field : new String[]{"userId", "requestName", "others", "msgId", "createTime", "type", "payLoadId", "obj"}) {
            assertTrue(text.contains("\"" + field + "\""), field);
        }
        SealedMessage back = json.fromJson(text, SealedMessage.class);
        assertEquals(msg.getHeader().getMsgId(), back.getHeader().getMsgId());
        assertEquals(msg.getHeader().getCreateTime(), back.getHeader().getCreateTime());
        assertEquals("127.0.0.1:9000", back.getHeader().getPayLoadId());
        assertEquals("data", back.getHeader().getType());
        assertEquals(others, back.getHeader().getOthers());
        assertEquals(msg.getPayload().getObj(), back.getPayload().getObj());
    }

    @Test
    void listsMapsAndBadInput() {
        List<Integer> list = json.fromJsonToList("[1,2,3]", Integer.class);
        assertEquals(List.of(1, 2, 3), list);
        assertTrue(json.isJson("{\"a\":1}"));
        assertTrue(json.isJson("[1]"));
        assertFalse(json.isJson("abc"));
        assertFalse(json.isJson("12"));
        assertNull(json.fromJson("{broken", Map.class));

        Map<String, String> map = json.convertToMap(new SealedMessage.Payload(5), String.class, String.class);
        assertEquals("5", map.get("obj"));
    }
}
