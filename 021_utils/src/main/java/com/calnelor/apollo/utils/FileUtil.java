/*
 * File-system helpers that join a directory and a file name, make sure a file and its parent
 * directories exist, read a whole text file, load Properties from the classpath or the disk, and
 * turn a path into a URL. Read failures are logged, not thrown, so callers receive an empty or
 * partial string or empty Properties instead of an exception.
 */
package com.calnelor.apollo.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件操作工具类
 */
public class FileUtil {

    private static Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Creates missing parent directories first and then an empty file if none exists; an existing
     * file is returned untouched. Only an IOException from createNewFile reaches the caller.
     */
    public static File getFile(String filename) throws IOException {
        File f = new File(filename);
        File pf = f.getParentFile();

        if (pf != null && !pf.exists()) {
            pf.mkdirs();
        }

        if (!f.exists()) {
            f.createNewFile();
        }

        return f;
    }

    /**
     * Returns true on every path, whether or not the directory could be created.
     */
    public static boolean mkdirs(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return true;
    }

    public static File getFile(String path, String filename) throws IOException {
        return getFile(getRealFileName(path, filename));
    }

    /**
     * Adds "/" only when path does not already end in "/" or "\". "logs" and "a.txt" give
     * "logs/a.txt", and "logs/" gives the same. An empty path makes charAt(-1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getRealFileName(String path, String filename) {
        char endChar = path.charAt(path.length() - 1);
        if (endChar != '/' && endChar != '\\') {
            return path + "/" + filename;
        }
        return path + filename;
    }

    /**
     * Reads as UTF-8 and appends lines without their line breaks, so "a\nb" comes back as "ab". On
     * any error the text read so far is returned.
     */
    public static String getFileContent(String filename) {
        File file = new File(filename);
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fin = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "utf-8"))) {
            String str = null;
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
        } catch (Exception e) {
            logger.error(filename + " >> 读取文件内容失败", e);
        }
        return sb.toString();
    }

    public static Properties getProperties(String filename) {
        logger.info("读取[ Jar ]内配置文件：" + filename);
        Properties pros = new Properties();
        // When the resource is not on the classpath, getResourceAsStream returns null and load
        // throws. Control then reaches the fallback, which treats filename as a path on disk. If
        // both fail, the empty Properties is returned.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename)) {
            pros.load(in);
        } catch (Exception e) {
            logger.info("读取[ 本地 ]配置文件：" + filename);
            File file = new File(filename);
            try (FileInputStream fin = new FileInputStream(file)) {
                pros.load(fin);
            } catch (Exception e1) {
                logger.error("找不到：" + filename + "配置文件");
            }
        }
        return pros;
    }

    /**
     * Returns null only when the file's URI cannot be turned into a URL.
     */
    public static URL getFileURL(String filename) {
        File file = new File(filename);
        URL url = null;
        try {
            url = file.toURI().toURL();
        } catch (MalformedURLException e) {
            logger.error("URL地址格式错误", e);
            url = null;
        }
        return url;
    }

}
