/*
 * Lazily creates one shared holder for the settings in oss.properties and registers it with
 * ConfigRefreshThread under the same file name so the values can be reloaded; the other classes
 * here read queue sizes, thread counts and the aliyun.oss.enable switch through getConfig.
 */
package com.calnelor.apollo.oss.config;

import com.calnelor.apollo.config.Config;
import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * oss 配置文件
 */
public class OssConfig extends Config {
    private static Logger logger = LoggerFactory.getLogger(OssConfig.class);

    private static String configFile = "oss.properties";
    private static OssConfig config = null;

    private OssConfig(String configFile) {
        super(configFile);
    }

    public static OssConfig getConfig() {
        if (null == config) {
            synchronized (OssConfig.class) {
                config = new OssConfig(configFile);
                ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
            }
        }
        return config;
    }
}
