package com.calnelor.apollo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarLoaderUtilTest {

    @TempDir
    Path dir;

    private URL buildJar() throws Exception {
        Path src = dir.resolve("demo/Hello.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package demo; public class Hello {"
                + " public void main() { System.setProperty(\"demo.hello\", \"started\"); }"
                + " public void destroy() { System.setProperty(\"demo.hello\", \"destroyed\"); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.toString()));
        Path jar = dir.resolve("hello.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            out.putNextEntry(new JarEntry("demo/Hello.class"));
            out.write(Files.readAllBytes(dir.resolve("demo/Hello.class")));
        }
        return jar.toUri().toURL();
    }

    @Test
    void loadsJarAndReleasesIt() throws Exception {
        JarLoaderUtil loader = JarLoaderUtil.getInstance();
        URL[] urls = {buildJar()};
        assertEquals(ILoader.SUCCESS, loader.start("hello", urls, "demo.Hello", "main", new Class[]{}, new Object[]{}));
        assertEquals("started", System.getProperty("demo.hello"));
        Object obj = loader.getObjectByKey("hello");
        URLClassLoader classLoader = (URLClassLoader) obj.getClass().getClassLoader();
        assertNotNull(classLoader.getResource("demo/Hello.class"));

        assertEquals(ILoader.SUCCESS, loader.destroy("hello"));
        assertEquals("destroyed", System.getProperty("demo.hello"));
        assertNull(loader.getObjectByKey("hello"));
        // 类加载器已关闭，jar 不再可读
        assertNull(classLoader.getResource("demo/Hello.class"));
        assertEquals(ILoader.FAIL_NOBJ_DESTROY, loader.destroy("hello"));
    }

    @Test
    void missingClassFailsToStart() throws Exception {
        assertEquals(ILoader.FAIL_START, JarLoaderUtil.getInstance().start("none", new URL[]{buildJar()}));
        assertNull(JarLoaderUtil.getInstance().getObjectByKey("none"));
    }
}
