package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * Memcached 配置：memcached.properties
 */
public class MemCachedConfig extends Config {

    private static String configFile = "memcached.properties";

    private static volatile MemCachedConfig config = null;

    private MemCachedConfig(String configFile) {
        super(configFile);
    }

    public static MemCachedConfig getConfig() {
        if (null == config) {
            synchronized (MemCachedConfig.class) {
                if (null == config) {
                    config = new MemCachedConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
