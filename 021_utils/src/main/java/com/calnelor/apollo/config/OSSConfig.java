package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * 阿里云OSS 配置(018 AliOSSClient, aliyun.oss.*)：alioss.properties
 */
public class OSSConfig extends Config {

    private static String configFile = "alioss.properties";

    private static volatile OSSConfig config = null;

    private OSSConfig(String configFile) {
        super(configFile);
    }

    public static OSSConfig getConfig() {
        if (null == config) {
            synchronized (OSSConfig.class) {
                if (null == config) {
                    config = new OSSConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
