package com.calnelor.apollo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MD5UtilTest {

    @Test
    void md5OfFileOnJava17(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("a.txt");
        Files.writeString(file, "1234");
        // 映射内存释放不需 --add-opens
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", MD5Util.getMD5ByFile(file.toFile()));
        assertEquals("52d04dc20036dbd8", MD5Util.getHexMD5Str("1234", 16));
        // 首位为 0 的摘要仍为 32 位
        Files.writeString(file, "a");
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.getMD5ByFile(file.toFile()));
    }
}
