package com.calnelor.apollo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @TempDir
    Path dir;

    @Test
    void readsAndPersistsFile() throws Exception {
        Path file = dir.resolve("client.properties");
        Files.writeString(file, "client.userId=u-1\nreceive.thread.num= 3 \nenable.heart=false\nclient.name=客户端\n");
        Config config = new Config(file.toString());
        assertEquals("u-1", config.getProperty("client.userId"));
        assertEquals("客户端", config.getProperty("client.name"));
        assertEquals(3, config.getIntProperty("receive.thread.num"));
        assertEquals(5, config.getIntProperty("missing", 5));
        assertNull(config.getLongProperty("missing"));
        assertEquals(100L, config.getLongProperty("missing", 100L));
        assertFalse(config.getBooleanProperty("enable.heart", true));
        assertEquals("x", config.getProperty("missing", "x"));

        config.setProperties("client.upgrade.filename", "client-2.jar");
        Properties saved = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            saved.load(reader);
        }
        assertEquals("client-2.jar", saved.getProperty("client.upgrade.filename"));
        assertEquals("u-1", saved.getProperty("client.userId"));
        assertEquals("client-2.jar", new Config(file.toString()).getProperty("client.upgrade.filename"));
    }

    @Test
    void reloadsWhenFileChanges() throws Exception {
        Path file = dir.resolve("redis.properties");
        Files.writeString(file, "redis.port1=6379\n");
        Config config = new Config(file.toString());
        assertFalse(config.refresh());

        Files.writeString(file, "redis.port1=6380\n");
        file.toFile().setLastModified(file.toFile().lastModified() + 2000);
        assertTrue(config.refresh());
        assertEquals(6380, config.getIntProperty("redis.port1"));
    }

    @Test
    void fallsBackToClasspath() {
        assertEquals("localhost", new Config("config-test.properties").getProperty("redis.host1"));
        assertNull(new Config("no-such.properties").getProperty("redis.host1"));
    }
}
