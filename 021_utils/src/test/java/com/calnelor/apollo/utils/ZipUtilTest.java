package com.calnelor.apollo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnelor.apollo.msg.SealedMessage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

    private static SealedMessage message(Object obj) {
        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", "127.0.0.1:9000");
        return new SealedMessage(new SealedMessage.Header("user-1", "settlementUpload", others), new SealedMessage.Payload(obj));
    }

    @Test
    void bigPayloadIsCompressedAndRestored() {
        Map<String, String> body = new HashMap<>();
        body.put("invoiceNo", "10814010");
        body.put("remark", StringUtils.repeat("发票明细", 40 * 1024));

        SealedMessage compressed = ZipUtil.compress(message(body));
        assertEquals("true", compressed.getHeader().getOthers().get(ZipUtil.CLIENT_BIG_DATA_COMPRESS));
        String hex = (String) compressed.getPayload().getObj();
        assertNotEquals(body.get("remark"), hex);

        SealedMessage restored = ZipUtil.decompress(compressed);
        assertEquals(body, restored.getPayload().getObj());
        assertNull(restored.getHeader().getOthers().get(ZipUtil.CLIENT_BIG_DATA_COMPRESS));
        assertNull(restored.getHeader().getOthers().get(ZipUtil.CLIENT_CLAZZ_NAME));
    }

    @Test
    void smallPayloadIsCopiedUnchanged() {
        SealedMessage small = ZipUtil.compress(message("hello"));
        assertEquals("hello", small.getPayload().getObj());
        assertNull(small.getHeader().getOthers().get(ZipUtil.CLIENT_BIG_DATA_COMPRESS));
        assertEquals("5", small.getHeader().getOthers().get("SOURCE_PAYLOAD_LENGTH"));
        assertEquals("hello", ZipUtil.decompress(small).getPayload().getObj());
    }

    @Test
    void unzipSkipsDirectoryEntriesAndExtractsTheFilesAfterThem(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("a.zip");
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("sub/"));
            zos.closeEntry();
            zos.putNextEntry(new ZipEntry("sub/x.txt"));
            zos.write("x".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        assertEquals(Collections.singletonList(dir.resolve("sub/x.txt").toString()), ZipUtil.unzip(zip.toString()));
        assertEquals("x", Files.readString(dir.resolve("sub/x.txt")));
    }
}
