package com.calnelor.apollo.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件：先读工作目录下的文件，没有再读 classpath 内的同名文件（UTF-8）
 */
public class Config {

    private static Logger logger = LoggerFactory.getLogger(Config.class);

    private final String configFile;

    private volatile Properties properties = new Properties();

    private long lastModified;

    public Config(String configFile) {
        this.configFile = configFile;
        load();
    }

    private synchronized void load() {
        Properties props = new Properties();
        File file = new File(configFile);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : Config.class.getClassLoader().getResourceAsStream(configFile)) {
            if (null == in) {
                logger.warn("找不到配置文件：{}", configFile);
            } else {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    props.load(reader);
                }
            }
        } catch (Exception e) {
            logger.error("读取配置文件失败：{}", configFile, e);
        }
        lastModified = file.lastModified();
        properties = props;
    }

    /**
     * 工作目录下的文件有变化时重新加载，返回是否重新加载
     */
    public boolean refresh() {
        if (new File(configFile).lastModified() == lastModified) {
            return false;
        }
        logger.info("重新加载配置文件：{}", configFile);
        load();
        return true;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public Integer getIntProperty(String key) {
        String value = getProperty(key);
        return StringUtils.isBlank(value) ? null : Integer.valueOf(value.trim());
    }

    public int getIntProperty(String key, int defaultValue) {
        Integer value = getIntProperty(key);
        return null == value ? defaultValue : value;
    }

    public Long getLongProperty(String key) {
        String value = getProperty(key);
        return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
    }

    public long getLongProperty(String key, long defaultValue) {
        Long value = getLongProperty(key);
        return null == value ? defaultValue : value;
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return StringUtils.isBlank(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * 修改配置并写入工作目录下的文件
     */
    public synchronized void setProperties(String key, String value) {
        properties.setProperty(key, value);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        } catch (Exception e) {
            logger.error("写入配置文件失败：{}", configFile, e);
        }
        lastModified = new File(configFile).lastModified();
    }
}
