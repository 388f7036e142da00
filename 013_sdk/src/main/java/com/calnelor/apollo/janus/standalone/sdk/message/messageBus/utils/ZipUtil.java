package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * 消息总线压缩内容（gzip 后 Base64）的解压
 */
public class ZipUtil {

    public static String ungzip(String str) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
