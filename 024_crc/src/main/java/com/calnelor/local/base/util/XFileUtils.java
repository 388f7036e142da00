package com.calnelor.local.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public class XFileUtils {

    /**
     * 读文件, gzip 压缩后转 base64
     */
    public static String encodeFileToBase64AndCompress(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Files.readAllBytes(Paths.get(path)));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
